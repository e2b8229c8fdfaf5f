/*
 * Sets the phone confirmation path and adds the numeric client id as a client_id query parameter.
 */
package app.network.endpoints

import io.ktor.http.URLBuilder
import io.ktor.http.encodedPath

internal class PhoneConfirmUrlConfigurer(
    private val clientId: Int
) : (URLBuilder, URLBuilder) -> Unit {

    override fun invoke(
        url: URLBuilder,
        @Suppress("UNUSED_VARIABLE") it: URLBuilder
    ) {
        url.encodedPath = "oauth2/login/phone/confirm"
        // toString gives plain decimal digits, so a clientId of 7 is sent as "7".
        url.parameters.append("client_id", clientId.toString())
    }
}
