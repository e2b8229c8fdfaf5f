package app.network.endpoints

import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpHeaders

internal class AuthHeaderConfigurer4(
    private val token: String
) : (HeadersBuilder) -> Unit {

    override fun invoke(headers: HeadersBuilder) {
        // Header name is HttpHeaders.Authorization; the token is passed through unchanged.
        headers.append(HttpHeaders.Authorization, token)
    }
}
