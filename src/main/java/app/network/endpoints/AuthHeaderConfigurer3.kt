package app.network.endpoints

import r9.n_2
import r9.q_2

internal class AuthHeaderConfigurer3(
    private val token: String
) : (n_2) -> Unit {

    override fun invoke(headers: n_2) {
        // The value is the raw token; this class adds no scheme prefix.
        headers.f(q_2.a.e(), token)
    }
}
