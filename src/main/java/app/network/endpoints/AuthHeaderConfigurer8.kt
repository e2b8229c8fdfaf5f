package app.network.endpoints

import r9.n_2
import r9.q_2

internal class AuthHeaderConfigurer8(
    private val token: String
) : (n_2) -> Unit {

    override fun invoke(headers: n_2) {
        // The token is set as the header value as given, with no prefix.
        headers.f(q_2.a.e(), token)
    }
}
