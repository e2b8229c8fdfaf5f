package app.network.endpoints

import r9.b_2
import r9.i0_2
import r9.k0_2

internal class SocialProviderLoginUrlConfigurer(
    private val provider: String,
    private val loginUrl: String
) : (i0_2, i0_2) -> Unit {

    override fun invoke(
        url: i0_2,
        @Suppress("UNUSED_VARIABLE") it: i0_2
    ) {

        // Only provider goes through b_2.q; loginUrl is added unchanged as a parameter.
        k0_2.i(
            url,
            "users/me/social_providers/" + b_2.q(provider) + "/login_url"
        )

        url.k().f("login_url", loginUrl)
    }
}
