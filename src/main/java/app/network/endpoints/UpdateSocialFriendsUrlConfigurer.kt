/*
 * Targets the social friends update path, adding a platform parameter only when one is given.
 */
package app.network.endpoints

import io.ktor.http.URLBuilder
import io.ktor.http.encodedPath

internal class UpdateSocialFriendsUrlConfigurer(
    private val platform: String?
) : (URLBuilder, URLBuilder) -> Unit {

    override fun invoke(
        url: URLBuilder,
        @Suppress("UNUSED_VARIABLE") it: URLBuilder
    ) {

        url.encodedPath = "users/me/social_friends/update"

        // Null omits the parameter rather than sending a placeholder value.
        if (platform != null) {
            url.parameters.append("platform", platform)
        }
    }
}
