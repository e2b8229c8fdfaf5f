/*
 * Appends the stored token, unchanged, as an Authorization value, beside any Authorization values
 * already present.
 */
package app.network.endpoints

import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpHeaders

internal class AuthHeaderConfigurer(
    private val token: String
) : (HeadersBuilder) -> Unit {

    override fun invoke(headers: HeadersBuilder) {
        headers.append(HttpHeaders.Authorization, token)
    }
}
