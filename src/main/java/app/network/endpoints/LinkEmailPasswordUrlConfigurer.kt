/*
 * Targets the link-email-password path under users/me and carries loginUrl as the login_url query
 * parameter.
 */
package app.network.endpoints

import io.ktor.http.URLBuilder
import io.ktor.http.encodedPath

internal class LinkEmailPasswordUrlConfigurer(
    private val loginUrl: String
) : (URLBuilder, URLBuilder) -> Unit {

    override fun invoke(
        url: URLBuilder,
        @Suppress("UNUSED_VARIABLE") it: URLBuilder
    ) {
        url.encodedPath = "users/me/link_email_password"
        // Append adds a value, so a login_url already on the builder is kept beside this one.
        url.parameters.append("login_url", loginUrl)
    }
}
