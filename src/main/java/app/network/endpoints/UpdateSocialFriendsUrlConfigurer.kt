package app.network.endpoints

import r9.i0_2
import r9.k0_2

internal class UpdateSocialFriendsUrlConfigurer(
    private val platform: String?
) : (i0_2, i0_2) -> Unit {

    override fun invoke(
        url: i0_2,
        @Suppress("UNUSED_VARIABLE") it: i0_2
    ) {

        k0_2.i(
            url,
            "users/me/social_friends/update"
        )

        // Only null skips the parameter; an empty platform string is still sent.
        if (platform != null) {
            url.k().f("platform", platform)
        }
    }
}
