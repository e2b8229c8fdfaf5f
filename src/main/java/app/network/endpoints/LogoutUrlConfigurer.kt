/*
 * Sets the logout path and sends the sessions string as one sessions query parameter.
 */
package app.network.endpoints

import io.ktor.http.URLBuilder
import io.ktor.http.encodedPath

internal class LogoutUrlConfigurer(
    private val sessions: String
) : (URLBuilder, URLBuilder) -> Unit {

    override fun invoke(
        url: URLBuilder,
        @Suppress("UNUSED_VARIABLE") it: URLBuilder
    ) {
        url.encodedPath = "oauth2/logout"
        // No splitting or checking happens here; the whole string becomes a single parameter
        // value.
        url.parameters.append("sessions", sessions)
    }
}
