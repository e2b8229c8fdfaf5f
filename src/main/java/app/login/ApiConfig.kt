package app.login

import app.login.error.ApiException
import app.login.response.ErrorResponse
import app.network.endpoints.AuthApiImpl
import io.ktor.client.HttpClient
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.headers
import io.ktor.client.statement.bodyAsText
import io.ktor.http.URLProtocol
import io.ktor.http.encodedPath
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

object ApiConfig {
    /**
     * Configura o host, os headers e os query parameters usados em toda requisição.
     * As requisições vão para https://[apiHost]/api/ + endpoints.
     * @param headers Headers customizados enviados em toda requisição.
     * @param params Query parameters globais adicionados em toda requisição.
     * @param apiHost Host base da API.
     */
    fun configure(
        headers: Map<String, String>,
        params: Map<String, String>,
        apiHost: String
    ) {
        // A later call changes host, headers and params for later requests without rebuilding the
        // client.
        customHeaders = headers
        customParams = params
        this.apiHost = apiHost
    }

    /**
     * Reading any of these before configure throws UninitializedPropertyAccessException, so that
     * request fails.
     */
    private lateinit var customHeaders: Map<String, String>
    private lateinit var customParams: Map<String, String>
    private lateinit var apiHost: String

    // JSON configurado para ignorar chaves desconhecidas
    private val json = Json {
        ignoreUnknownKeys = true
        // Extra fields in responses are ignored, but non-standard JSON such as unquoted keys is
        // rejected.
        isLenient = false
    }

    // Host, headers e parâmetros são lidos a cada requisição, então configure deve ser chamado antes do primeiro uso
    private val client: HttpClient = HttpClient {
        install(io.ktor.client.plugins.contentnegotiation.ContentNegotiation) {
            json(json)
        }
        defaultRequest {
            url {
                protocol = URLProtocol.HTTPS
                host = apiHost
                // Endpoint paths should be relative so they resolve under api/; a leading slash
                // replaces this base path.
                encodedPath = "api/"
                customParams.forEach { (key, value) -> parameters.append(key, value) }
            }
            headers {
                customHeaders.forEach { (key, value) -> append(key, value) }
            }
        }
        // lança ResponseException para status >= 300
        expectSuccess = true
        HttpResponseValidator {
            // Only ClientRequestException (4xx) becomes ApiException. 5xx responses, and 3xx ones
            // because redirects are not followed, keep their Ktor exception. A 4xx body that is
            // not ErrorResponse JSON makes decoding throw instead of ApiException.
            handleResponseExceptionWithRequest { exception, _ ->
                // extrai body para error
                val clientException = exception as? ClientRequestException ?: return@handleResponseExceptionWithRequest
                val bodyText = clientException.response.bodyAsText()
                val error = json.decodeFromString(ErrorResponse.serializer(), bodyText)
                throw ApiException(error.error, clientException)
            }
        }
        // não seguir redirects
        followRedirects = false
    }

    // instância de AuthApiImpl exposta
    val api: AuthApi = AuthApiImpl(client)
}
