// Stand-in for the sign-in server, which can't be had: an HTTPS server (JDK HttpsServer) on loopback
// with the self-signed certificate for localhost in stubs/test/localhost.p12, the keystore that
// javax.net.ssl.trustStore names. It keeps users, passwords, codes, tokens, attributes, friends,
// devices and linked accounts in memory, and answers each endpoint that AuthApiImpl calls from what
// the request carries. Codes that a real server would mail or text are kept in `sent`.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import kotlinx.serialization.json.*
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.time.Instant
import java.util.UUID
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class SignInServer : AutoCloseable {
    class Account(val id: String) {
        var username: String? = null
        var password: String? = null
        var email: String? = null
        var phone: String? = null
        var nickname: String? = null
        var gender: String? = null
        var picture: String? = null
        val attributes = linkedMapOf<String, JsonObject>()
        val relationships = linkedMapOf<String, String>()
        val devices = mutableListOf<Device>()
        val linked = linkedMapOf<String, String>()
    }

    class Device(val id: Int, val name: String, val deviceId: String, var lastUsedAt: String = "")
    class Operation(val login: String, val code: String, var confirmed: Boolean = false)
    private class Failure(val status: Int, message: String) : Exception(message)

    val accounts = mutableListOf<Account>()
    val sent = mutableMapOf<String, String>()
    private val codes = mutableMapOf<String, String>()
    private val tokens = mutableMapOf<String, String>()
    private val operations = mutableMapOf<String, Operation>()
    private var devicesMade = 0

    /** While true, every request answers 503, as a server that is down. */
    @Volatile
    var down = false

    @Volatile
    var lastExchange: HttpExchange? = null

    private val server = HttpsServer.create(InetSocketAddress("localhost", 0), 0).apply {
        val password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray()
        val store = KeyStore.getInstance("PKCS12")
        FileInputStream(System.getProperty("javax.net.ssl.trustStore")).use { store.load(it, password) }
        val keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE").apply { init(store, password) }
        httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS", "SunJSSE").apply { init(keys.keyManagers, null, null) })
        createContext("/api/", ::handle)
        start()
    }

    val port get() = server.address.port

    private fun json(value: Any?): JsonElement = when (value) {
        null -> JsonNull
        is JsonElement -> value
        is Number -> JsonPrimitive(value)
        is Boolean -> JsonPrimitive(value)
        is String -> JsonPrimitive(value)
        is Map<*, *> -> JsonObject(value.entries.associate { (key, item) -> key.toString() to json(item) })
        is Iterable<*> -> JsonArray(value.map(::json))
        else -> throw IllegalArgumentException("no JSON for $value")
    }

    private fun obj(vararg pairs: Pair<String, Any?>) = json(mapOf(*pairs))
    private fun newId() = UUID.randomUUID().toString()
    private fun account(id: String) = accounts.find { it.id == id } ?: throw Failure(404, "User $id not found")
    private fun newAccount(build: Account.() -> Unit) = Account("u${accounts.size + 1}").apply(build).also { accounts += it }
    private fun operation(id: String?) = operations[id] ?: throw Failure(404, "Unknown operation")
    private fun Account.public() = obj("user_id" to id, "nickname" to nickname, "picture" to picture)

    private inner class Call(val exchange: HttpExchange, val path: String, val groups: List<String>) {
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        val raw = exchange.requestBody.readBytes().decodeToString()
        val body by lazy { Json.parseToJsonElement(raw).jsonObject }
        val token: String? = exchange.requestHeaders.getFirst("Authorization")
        val user by lazy { tokens[token]?.let(::account) ?: throw Failure(401, "Invalid token") }

        fun s(name: String) = body[name]?.jsonPrimitive?.contentOrNull
        fun int(name: String) = query[name]?.toInt() ?: 0
        fun echoUrl(vararg extra: String) = "https://localhost:$port/$path?" + listOf(exchange.requestURI.rawQuery, *extra).joinToString("&")

        /** A login_url on the client's redirect_uri, holding a new code for the account. */
        fun login(account: Account): JsonElement {
            val code = newId()
            codes[code] = account.id
            return obj("login_url" to "${query["redirect_uri"].orEmpty()}?code=$code" + (query["state"]?.let { "&state=$it" } ?: ""))
        }

        fun confirm(operationId: String?) =
            operation(operationId).takeIf { it.code == s("code") }?.apply { confirmed = true } ?: throw Failure(400, "Invalid code")

        fun attributes(of: Account, publicOnly: Boolean): List<JsonObject> {
            val keys = body["keys"]?.jsonArray?.map { it.jsonPrimitive.content }.orEmpty()
            return of.attributes.values.filter {
                (keys.isEmpty() || it["key"]!!.jsonPrimitive.content in keys) &&
                    (!publicOnly || it["permission"]?.jsonPrimitive?.contentOrNull == "public")
            }
        }
    }

    private fun route(pattern: String, handler: Call.() -> Any?) = Regex(pattern) to handler

    private val routes = listOf(
        route("POST oauth2/token") {
            val grant = if (s("grant_type") == "refresh_token") s("refresh_token") else s("code")
            val id = codes.remove(grant) ?: throw Failure(400, "Invalid code")
            val access = newId()
            val refresh = newId()
            tokens[access] = id
            codes[refresh] = id
            // expires_in is fixed at 3600 here, and nothing ever removes an access token when that
            // time runs out; only logout does. Under OAuth 2.0, expires_in states the lifetime of
            // the access token in seconds.
            obj("access_token" to access, "refresh_token" to refresh, "expires_in" to 3600)
        },
        route("POST oauth2/user") {
            if (accounts.any { it.username == s("username") }) throw Failure(422, "Username ${s("username")} is taken")
            newAccount { username = s("username"); password = s("password"); email = s("email") }
            null
        },
        route("POST oauth2/login") {
            login(accounts.find { it.username == s("username") && it.password == s("password") }
                ?: throw Failure(401, "Invalid username or password"))
        },
        route("POST oauth2/login/device") {
            val deviceId = s("device_id")!!
            val account = accounts.find { a -> a.devices.any { it.deviceId == deviceId } } ?: newAccount { }
            val device = account.devices.find { it.deviceId == deviceId }
                ?: Device(++devicesMade, s("device")!!, deviceId).also { account.devices += it }
            device.lastUsedAt = Instant.now().toString()
            login(account)
        },
        route("POST (?:oauth2/social/mobile/[^/]+/login_with_code|oauth2/social/login_with_token)") {
            val provider = s("provider")!!
            val socialId = s("code") ?: s("access_token")!!
            login(accounts.find { it.linked[provider] == socialId } ?: newAccount { linked[provider] = socialId })
        },
        route("GET (?:oauth2/social/[^/]+/login_url|oauth2/login/url)") { obj("url" to echoUrl()) },
        route("GET users/me/social_providers/[^/]+/(?:login|auth)_url") { obj("url" to echoUrl("user_id=${user.id}")) },
        route("POST oauth2/login/(?:email|phone)/request") {
            val login = s("email") ?: s("phone_number")!!
            val id = newId()
            operations[id] = Operation(login, (100000..999999).random().toString())
            sent[login] = operations[id]!!.code
            obj("operation_id" to id)
        },
        route("POST oauth2/login/code/check") { obj("valid" to (operation(s("operation_id")).code == s("code"))) },
        route("POST oauth2/login/code") {
            val login = confirm(s("operation_id")).login
            login(accounts.find { it.email == login || it.phone == login }
                ?: newAccount { if ('@' in login) email = login else phone = login })
        },
        route("POST users/me/operations/([^/]+)/confirm") { user; confirm(groups[0]); null },
        route("GET users/me/operations/([^/]+)") { user; obj("confirmed" to operation(groups[0]).confirmed) },
        route("GET oauth2/logout") { user; tokens.remove(token); null },
        route("GET users/me") {
            with(user) {
                obj("id" to id, "username" to username, "email" to email, "phone_number" to phone,
                    "nickname" to nickname, "gender" to gender, "picture" to picture)
            }
        },
        route("PATCH users/me") { s("nickname")?.let { user.nickname = it }; s("gender")?.let { user.gender = it }; null },
        route("POST users/me/picture") {
            val name = Regex("filename=\"([^\"]+)\"").find(raw)?.groupValues?.get(1) ?: throw Failure(400, "No picture")
            user.picture = "https://localhost:$port/pictures/${user.id}/$name"
            obj("picture" to user.picture)
        },
        route("GET users/([^/]+)/public") { val me = user; (if (groups[0] == "me") me else account(groups[0])).public() },
        route("GET users/me/email") { obj("email" to user.email) },
        route("PUT users/me/email") { user.email = s("email"); null },
        route("GET users/me/phone") { obj("phone_number" to user.phone) },
        route("POST users/me/phone") { user.phone = s("phone_number"); null },
        route("DELETE users/me/phone(?:/([^/]+))?") {
            if (groups[0].isNotEmpty() && groups[0] != user.phone) throw Failure(404, "No phone ${groups[0]}")
            user.phone = null
            null
        },
        route("POST password/reset/request") {
            val account = accounts.find { it.username == s("username") } ?: throw Failure(404, "User not found")
            sent[account.username!!] = newId()
            null
        },
        route("PUT users/me/password") {
            if (user.password != s("old_password")) throw Failure(422, "Wrong password")
            user.password = s("new_password")
            null
        },
        route("POST attributes/users/me/update") {
            val me = user
            body["attributes"]!!.jsonArray.forEach { me.attributes[it.jsonObject["key"]!!.jsonPrimitive.content] = it.jsonObject }
            body["removing_keys"]!!.jsonArray.forEach { me.attributes.remove(it.jsonPrimitive.content) }
            null
        },
        route("POST attributes/users/me/get") { attributes(user, false) },
        route("POST attributes/users/get") { user; attributes(account(s("user_id") ?: throw Failure(400, "No user_id")), true) },
        route("GET users/me/relationships") {
            val related = user.relationships.filterValues { it == query["type"] }.keys.map(::account)
            obj("users" to related.drop(int("offset")).take(int("limit")).map { it.public() }, "total" to related.size)
        },
        route("PUT users/me/relationships/([^/]+)") { user.relationships[account(groups[0]).id] = "friends"; null },
        route("DELETE users/me/relationships/([^/]+)") { user.relationships.remove(groups[0]) ?: throw Failure(404, "Not related"); null },
        route("GET users/search") {
            val me = user
            val found = accounts.filter { other ->
                other != me && (query["filter"] != "friends" || other.id in me.relationships) &&
                    listOfNotNull(other.nickname, other.username).any { it.contains(query["query"]!!, ignoreCase = true) }
            }
            obj("users" to found.map { it.public() }, "total" to found.size)
        },
        route("GET users/me/social_providers") { user.linked.map { (provider, id) -> obj("provider" to provider, "social_id" to id) } },
        route("POST users/me/social_providers/([^/]+)") {
            val me = user
            val socialId = s("access_token")!!
            if (accounts.any { it != me && it.linked[groups[0]] == socialId }) throw Failure(409, "Linked to another user")
            me.linked[groups[0]] = socialId
            obj("provider" to groups[0], "social_id" to socialId)
        },
        route("DELETE users/me/social_providers/([^/]+)") { user.linked.remove(groups[0]) ?: throw Failure(404, "Not linked"); null },
        route("POST users/account/code") {
            val me = user
            me.linked["account"] = codes.remove(s("code")) ?: throw Failure(400, "Invalid code")
            obj("url" to login(me).jsonObject["login_url"])
        },
        route("GET users/me/social_friends") {
            val me = user
            val platforms = query["platform"]?.let(::listOf) ?: me.linked.keys
            val friends = accounts.filter { it != me }.flatMap { other ->
                platforms.filter { it in me.linked && it in other.linked }.map {
                    obj("name" to (other.nickname ?: other.linked[it]), "platform" to it,
                        "user_id" to other.id.takeIf { query["with_xl_uid"] == "true" })
                }
            }
            obj("data" to friends.drop(int("offset")).take(int("limit")), "total" to friends.size)
        },
        route("GET users/me/devices") {
            user.devices.map { obj("id" to it.id, "device" to it.name, "type" to "mobile", "last_used_at" to it.lastUsedAt) }
        },
        route("DELETE users/me/devices/([0-9]+)") {
            if (!user.devices.removeIf { it.id == groups[0].toInt() }) throw Failure(404, "No device ${groups[0]}")
            null
        },
    )

    private fun handle(exchange: HttpExchange) {
        lastExchange = exchange
        val (status, answer) = try {
            if (down) throw Failure(503, "The sign-in server is down")
            val path = exchange.requestURI.path.removePrefix("/api/")
            val key = exchange.requestMethod + " " + path
            val (handler, match) = routes.firstNotNullOfOrNull { (regex, handler) -> regex.matchEntire(key)?.let { handler to it } }
                ?: throw Failure(404, "No endpoint $key")
            when (val result = handler(Call(exchange, path, match.groupValues.drop(1)))) {
                null, Unit -> 204 to null
                else -> 200 to json(result)
            }
        } catch (e: Failure) {
            e.status to obj("error" to obj("description" to e.message))
        } catch (e: Exception) {
            500 to obj("error" to obj("description" to e.toString()))
        }
        val bytes = answer?.toString()?.toByteArray()
        if (bytes != null) exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes?.size?.toLong() ?: -1)
        exchange.responseBody.use { if (bytes != null) it.write(bytes) }
    }

    override fun close() = server.stop(0)
}
