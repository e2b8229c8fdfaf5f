package app.network.endpoints

import r9.n_2
import r9.q_2

internal class AuthHeaderConfigurer10(
    private val token: String
) : (n_2) -> Unit {

    override fun invoke(headers: n_2) {
        // Header name comes from q_2.a.e(); the token is passed through unchanged.
        headers.f(q_2.a.e(), token)
    }
}
