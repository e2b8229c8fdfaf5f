package app.network.endpoints

import r9.i0_2
import r9.k0_2

internal class TokenUrlConfigurer(
    private val clientId: Int,
    private val scope: String
) : (i0_2, i0_2) -> Unit {

    override fun invoke(
        url: i0_2,
        @Suppress("UNUSED_VARIABLE") it: i0_2
    ) {
        k0_2.i(url, "oauth2/login/token")
        // clientId 7 gives client_id=7; scope is sent exactly as given.
        url.k().f("client_id", clientId.toString())
        url.k().f("scope", scope)
    }
}
