// Stand-in for the analytics server, which can't be had: a JDK HttpServer on loopback. It serves the
// configuration that it was started with at /config and keeps every batch of events posted to
// /events for the run to read. Runs point the app at it with setCustomUrl(url).
package stubs

import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class AnalyticsServer(configuration: String) : AutoCloseable {
    val batches = CopyOnWriteArrayList<JsonObject>()

    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
        createContext("/config") { exchange -> exchange.respond(configuration) }
        createContext("/events") { exchange ->
            batches += Json.parseToJsonElement(exchange.requestBody.readBytes().decodeToString()).jsonObject
            exchange.respond("{}")
        }
        start()
    }

    val url = "http://localhost:${server.address.port}/"

    private fun com.sun.net.httpserver.HttpExchange.respond(body: String) {
        val bytes = body.toByteArray()
        sendResponseHeaders(200, bytes.size.toLong())
        responseBody.use { it.write(bytes) }
    }

    override fun close() = server.stop(0)
}
