package app.network.endpoints

import io.ktor.http.URLBuilder
import io.ktor.http.encodeURLPathPart
import io.ktor.http.encodedPath

internal class PhoneNumberUrlConfigurer(
    private val phone: String
) : (URLBuilder, URLBuilder) -> Unit {

    override fun invoke(
        url: URLBuilder,
        @Suppress("UNUSED_VARIABLE") it: URLBuilder
    ) {

        // The phone value is path-encoded rather than being joined raw.
        url.encodedPath = "users/me/phone/" + phone.encodeURLPathPart()
    }
}
