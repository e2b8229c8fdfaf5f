/*
 * Builds the mobile social login-with-code request URL from six values fixed at construction.
 */
package app.network.endpoints

import io.ktor.http.URLBuilder
import io.ktor.http.encodeURLPathPart
import io.ktor.http.encodedPath

internal class MobileLoginWithCodeUrlConfigurer(
    private val provider: String,
    private val clientId: Int,
    private val state: String,
    private val redirectUri: String,
    private val responseType: String,
    private val scope: String
) : (URLBuilder, URLBuilder) -> Unit {

    /**
     * With provider "my app", the path becomes oauth2/social/mobile/my%20app/login_with_code,
     * since the space is escaped before joining.
     */
    override fun invoke(
        url: URLBuilder,
        @Suppress("UNUSED_VARIABLE") it: URLBuilder
    ) {

        // Only provider is path-encoded; the other five values become parameters.
        url.encodedPath = "oauth2/social/mobile/" + provider.encodeURLPathPart() + "/login_with_code"

        // clientId is an Int rendered in decimal, so 42 is sent as "42"; appended values sit
        // beside any already present.
        url.parameters.append("client_id", clientId.toString())
        url.parameters.append("state", state)
        url.parameters.append("redirect_uri", redirectUri)
        url.parameters.append("response_type", responseType)
        url.parameters.append("scope", scope)
    }
}
