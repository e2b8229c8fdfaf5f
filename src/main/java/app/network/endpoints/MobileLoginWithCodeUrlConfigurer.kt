package app.network.endpoints

import r9.b_2
import r9.i0_2
import r9.k0_2

internal class MobileLoginWithCodeUrlConfigurer(
    private val provider: String,
    private val clientId: Int,
    private val state: String,
    private val redirectUri: String,
    private val responseType: String,
    private val scope: String
) : (i0_2, i0_2) -> Unit {

    override fun invoke(
        url: i0_2,
        @Suppress("UNUSED_VARIABLE") it: i0_2
    ) {

        // Only provider passes through b_2.q; the other five values become parameters.
        k0_2.i(
            url,
            "oauth2/social/mobile/" + b_2.q(provider) + "/login_with_code"
        )

        // clientId is the only number, sent as decimal text; strings go unchanged.
        url.k().f("client_id", clientId.toString())
        url.k().f("state", state)
        url.k().f("redirect_uri", redirectUri)
        url.k().f("response_type", responseType)
        url.k().f("scope", scope)
    }
}
