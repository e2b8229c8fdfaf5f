/*
 * Points the builder at users/me/picture, the same path ProfilePictureUrlConfigurer sets,
 * replacing any existing path.
 */
package app.network.endpoints

import io.ktor.http.URLBuilder
import io.ktor.http.encodedPath

internal object UserPictureUrlConfigurer : (URLBuilder, URLBuilder) -> Unit {

    override fun invoke(
        url: URLBuilder,
        @Suppress("UNUSED_VARIABLE") it: URLBuilder
    ) {
        url.encodedPath = "users/me/picture"
    }
}
