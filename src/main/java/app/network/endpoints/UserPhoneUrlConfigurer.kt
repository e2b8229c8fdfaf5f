/*
 * Points the builder at users/me/phone with no phone segment or query parameters added.
 */
package app.network.endpoints

import io.ktor.http.URLBuilder
import io.ktor.http.encodedPath

internal object UserPhoneUrlConfigurer : (URLBuilder, URLBuilder) -> Unit {

    override fun invoke(
        url: URLBuilder,
        @Suppress("UNUSED_VARIABLE") it: URLBuilder
    ) {
        url.encodedPath = "users/me/phone"
    }
}
