package app.network.endpoints

import r9.i0_2
import r9.k0_2

internal class SocialFriendsUrlConfigurer(
    private val platform: String?,
    private val offset: Int,
    private val limit: Int,
    private val withXlUid: Boolean
) : (i0_2, i0_2) -> Unit {

    override fun invoke(
        url: i0_2,
        @Suppress("UNUSED_VARIABLE") it: i0_2
    ) {

        k0_2.i(
            url,
            "users/me/social_friends"
        )

        // Only null skips the filter; an empty platform string is still sent.
        if (platform != null) {
            url.k().f("platform", platform)
        }

        // Numbers go out as decimal text, e.g. offset 20, limit 10.
        url.k().f("offset", offset.toString())
        url.k().f("limit", limit.toString())
        url.k().f("with_xl_uid", withXlUid.toString())
    }
}
