/*
 * Targets the login_url endpoint of one social provider under users/me, passing loginUrl along.
 */
package app.network.endpoints

import io.ktor.http.URLBuilder
import io.ktor.http.encodeURLPathPart
import io.ktor.http.encodedPath

internal class SocialProviderLoginUrlConfigurer(
    private val provider: String,
    private val loginUrl: String
) : (URLBuilder, URLBuilder) -> Unit {

    /**
     * Provider "a b" yields the path users/me/social_providers/a%20b/login_url, because the space
     * is escaped first.
     */
    override fun invoke(
        url: URLBuilder,
        @Suppress("UNUSED_VARIABLE") it: URLBuilder
    ) {

        // Only provider is path-encoded; loginUrl is added unchanged as a parameter.
        url.encodedPath = "users/me/social_providers/" + provider.encodeURLPathPart() + "/login_url"

        url.parameters.append("login_url", loginUrl)
    }
}
