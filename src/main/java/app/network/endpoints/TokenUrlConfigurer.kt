/*
 * Sets the token login path and adds the client id and scope as query parameters.
 */
package app.network.endpoints

import io.ktor.http.URLBuilder
import io.ktor.http.encodedPath

internal class TokenUrlConfigurer(
    private val clientId: Int,
    private val scope: String
) : (URLBuilder, URLBuilder) -> Unit {

    override fun invoke(
        url: URLBuilder,
        @Suppress("UNUSED_VARIABLE") it: URLBuilder
    ) {
        url.encodedPath = "oauth2/login/token"
        // Both values are appended, so existing client_id or scope entries stay alongside them.
        url.parameters.append("client_id", clientId.toString())
        url.parameters.append("scope", scope)
    }
}
