package app.network.endpoints

import r9.i0_2
import r9.k0_2

/**
 * clientId is sent as decimal text, e.g. 42 gives client_id=42.
 */
internal class PhoneConfirmUrlConfigurer(
    private val clientId: Int
) : (i0_2, i0_2) -> Unit {

    override fun invoke(
        url: i0_2,
        @Suppress("UNUSED_VARIABLE") it: i0_2
    ) {
        k0_2.i(url, "oauth2/login/phone/confirm")
        url.k().f("client_id", clientId.toString())
    }
}
