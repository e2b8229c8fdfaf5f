/*
 * Adds the stored token under Authorization; append means earlier values for that header remain in
 * place.
 */
package app.network.endpoints

import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpHeaders

internal class AuthHeaderConfigurer9(
    private val token: String
) : (HeadersBuilder) -> Unit {

    override fun invoke(headers: HeadersBuilder) {
        headers.append(HttpHeaders.Authorization, token)
    }
}
