package app.network.endpoints

import r9.i0_2
import r9.k0_2

internal class LinkEmailPasswordUrlConfigurer(
    private val loginUrl: String
) : (i0_2, i0_2) -> Unit {

    override fun invoke(
        url: i0_2,
        @Suppress("UNUSED_VARIABLE") it: i0_2
    ) {
        k0_2.i(url, "users/me/link_email_password")
        // loginUrl is added as given, with no check for an empty value.
        url.k().f("login_url", loginUrl)
    }
}
