/*
 * Builds the social friends listing URL with paging values and an optional platform filter.
 */
package app.network.endpoints

import io.ktor.http.URLBuilder
import io.ktor.http.encodedPath

internal class SocialFriendsUrlConfigurer(
    private val platform: String?,
    private val offset: Int,
    private val limit: Int,
    private val withXlUid: Boolean
) : (URLBuilder, URLBuilder) -> Unit {

    override fun invoke(
        url: URLBuilder,
        @Suppress("UNUSED_VARIABLE") it: URLBuilder
    ) {

        url.encodedPath = "users/me/social_friends"

        // A null platform leaves the parameter out entirely instead of sending a placeholder
        // value.
        if (platform != null) {
            url.parameters.append("platform", platform)
        }

        url.parameters.append("offset", offset.toString())
        url.parameters.append("limit", limit.toString())
        // withXlUid is rendered as "true" or "false".
        url.parameters.append("with_xl_uid", withXlUid.toString())
    }
}
