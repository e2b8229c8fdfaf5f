package r9

import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpHeaders
import io.ktor.http.URLBuilder
import io.ktor.http.encodeURLPathPart
import io.ktor.http.encodedPath

// The short names that the endpoint configurers use for Ktor's URL and header builders.
typealias i0_2 = URLBuilder
typealias n_2 = HeadersBuilder

object k0_2 {
    fun i(url: URLBuilder, path: String) {
        url.encodedPath = path
    }
}

object b_2 {
    fun q(text: String): String = text.encodeURLPathPart()
}

object q_2 {
    object a {
        fun e(): String = HttpHeaders.Authorization
    }
}
