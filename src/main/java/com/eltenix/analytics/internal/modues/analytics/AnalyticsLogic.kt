/*
 * Records analytics events into local storage and uploads them to the backend in batches. Each
 * public event method goes through store, which drops the event when tracking is off and otherwise
 * inserts a row with a short code and the values as JSON. sendBufferedEvents reads every stored
 * row, posts them as one JSON batch through request, and deletes them only after a 2xx answer. The
 * user's id, level and tracking flag are held in memory and written back through saveUser. init
 * runs first, creating the user row and the device id that later calls read.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.external.analytics.DTDAccrualType
import com.eltenix.analytics.external.analytics.DTDFinishProgressionEventParameters
import com.eltenix.analytics.external.analytics.DTDReferralProperty
import com.eltenix.analytics.external.analytics.DTDStartProgressionEventParameters
import com.eltenix.analytics.internal.backend.ConfigEntry
import com.eltenix.analytics.internal.backend.repository.api.API
import com.eltenix.analytics.internal.domain.ElteNixUuid
import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.AnalyticsStorage
import com.eltenix.analytics.internal.storage.sqlite.SqlValue
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.io.IOException
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.URI
import java.net.URL
import java.security.MessageDigest
import java.util.UUID

/**
 * Stores each event as a row (its code and its values as JSON) and sends the stored events to the
 * backend. It keeps the user, the level, the tracking flag and the device id in the store.
 */
internal class AnalyticsLogic(private val storage: AnalyticsStorage) : IAnalytics {
    /**
     * ignoreUnknownKeys lets a configuration with extra keys still decode into ConfigEntry.
     */
    private val json = Json { ignoreUnknownKeys = true }
    /**
     * An in-memory copy of the users row; saveUser keeps the two in step, and replaceUserId
     * reloads it from the table.
     */
    private var user: User
    private val deviceId: String

    init {
        // Defaults are in place before anything reads ConfigEntry.current; startActivity may
        // replace them later.
        ConfigEntry.setDefaultConfiguration()
        // Takes the first stored user or else inserts a default user with no id, level 1 and
        // tracking on, so a users row exists from here on.
        user = storage.select("users", User.columns).firstOrNull()?.modelCast("users") as User?
            ?: User(null, 1, true).also { storage.insert("users", it.params()) }
        // A random UUID is made and stored only when no uuid row exists, so later starts reuse the
        // same id.
        deviceId = (storage.select("elteNixUuid", ElteNixUuid.columns).firstOrNull()?.modelCast("elteNixUuid") as ElteNixUuid?)?.uuid
            ?: UUID.randomUUID().toString().also { storage.insert("elteNixUuid", listOf(EventParam("uuid", SqlValue.String(it)))) }
    }

    private fun saveUser(changed: User) {
        user = changed
        // The update is passed no condition and no arguments, which relies on the single users row
        // that init ensures.
        storage.update("users", changed.params(), null, emptyList())
    }

    /**
     * Numbers and booleans stay JSON numbers and booleans, and maps recurse with their keys turned
     * into text. Everything else, including strings and enums, becomes its toString text, so
     * DTDAccrualType.Bought becomes "Bought".
     */
    private fun toJson(value: Any?): JsonElement = when (value) {
        null -> JsonNull
        is Number -> JsonPrimitive(value)
        is Boolean -> JsonPrimitive(value)
        is Map<*, *> -> JsonObject(value.entries.associate { (key, item) -> key.toString() to toJson(item) })
        else -> JsonPrimitive(value.toString())
    }

    private fun store(code: String, vararg values: Pair<String, Any?>) {
        // With tracking off, events are dropped rather than kept for later.
        if (!user.tracking) return
        // timestamp comes first in the map, so a value also named timestamp would replace it. For
        // example, tutorial(3) stores code "tr" with {"timestamp":…,"step":3}, and a null value
        // becomes JSON null.
        val event = toJson(mapOf("timestamp" to System.currentTimeMillis(), *values))
        storage.insert("events", listOf(EventParam("code", SqlValue.String(code)), EventParam("json", SqlValue.String(event.toString()))))
    }

    /**
     * Answers the body of a 2xx answer, or null when the request fails.
     */
    private fun request(path: String, body: String? = null): String? = try {
        // The proxy is built from the URI's host and port. A URL without a port gives port -1, so
        // InetSocketAddress throws, and the catch turns that into null.
        val proxy = API.TEST_PROXY_URL?.let { URI(it) }?.let { Proxy(Proxy.Type.HTTP, InetSocketAddress(it.host, it.port)) }
        // trimEnd with an added slash avoids a double slash: BASE_URL plus "events" becomes one
        // slash between the host and events.
        val url = URL((API.TEST_CUSTOM_URL ?: API.BASE_URL).trimEnd('/') + "/" + path)
        with(url.openConnection(proxy ?: Proxy.NO_PROXY) as HttpURLConnection) {
            if (body != null) {
                // Setting doOutput makes HttpURLConnection send a POST; without a body the request
                // stays a GET.
                doOutput = true
                setRequestProperty("Content-Type", "application/json")
                outputStream.use { it.write(body.toByteArray()) }
            }
            // Any status outside 200..299 is thrown so that it takes the same failure path as a
            // network error.
            if (responseCode !in 200..299) throw IOException("HTTP $responseCode")
            inputStream.bufferedReader().use { it.readText() }
        }
    } catch (e: Exception) {
        // Failures are logged and never rethrown; callers treat null as failure.
        Logger.error("The analytics request $path has failed", e)
        null
    }

    override fun adImpression(network: String, revenue: Double, placement: String?, unit: String?) =
        store("adrv", "network" to network, "revenue" to revenue, "placement" to placement, "unit" to unit)

    override fun currencyAccrual(currencyName: String, currencyAmount: Int, source: String, accrualType: DTDAccrualType) =
        store("ca", "currency" to currencyName, "amount" to currencyAmount, "source" to source, "type" to accrualType)

    override fun currentBalance(balances: Map<String, Long>) = store("cb", "balance" to balances)

    override fun customEvent(eventName: String, parameters: Map<String, Any>) =
        store("ce", "name" to eventName, "parameters" to parameters)

    override fun startProgressionEvent(eventName: String, parameters: DTDStartProgressionEventParameters) =
        store("pe", "name" to eventName, "state" to "start", "difficulty" to parameters.difficulty, "source" to parameters.source)

    override fun finishProgressionEvent(eventName: String, parameters: DTDFinishProgressionEventParameters) = store(
        "pe", "name" to eventName, "state" to "finish",
        "success" to parameters.successfulCompletion, "duration" to parameters.duration
    )

    /**
     * The event is stored before the level changes, and the level is saved even when tracking is
     * off.
     */
    override fun levelUp(level: Int, balances: Map<String, Long>) {
        store("lu", "level" to level, "balance" to balances)
        saveUser(user.copy(level = level))
    }

    override fun referrer(utmData: Map<DTDReferralProperty, String>) = store("rf", "utm" to utmData)

    override fun socialNetworkConnect(socialNetwork: String) = store("sc", "network" to socialNetwork)

    override fun socialNetworkPost(socialNetwork: String, reason: String) =
        store("sp", "network" to socialNetwork, "reason" to reason)

    override fun tutorial(step: Int) = store("tr", "step" to step)

    override fun virtualCurrencyPayment(purchaseId: String, purchaseType: String, purchaseAmount: Int, resources: Map<String, Int>) =
        store("vp", "id" to purchaseId, "type" to purchaseType, "amount" to purchaseAmount, "resources" to resources)

    /**
     * The handler runs at once, on the caller's thread, with the in-memory level.
     */
    override fun getCurrentLevel(completionHandler: (Int) -> Unit) = completionHandler(user.level)

    override fun setCurrentLevel(level: Int) = saveUser(user.copy(level = level))

    override fun getCustomEventParamsCount() = ConfigEntry.current.eventParamsCount

    override fun getDeviceId(completionHandler: (String?) -> Unit) = completionHandler(deviceId)

    /**
     * Hashes the UTF-8 bytes of the user id with SHA-256 and writes each byte as two lower-case
     * hex digits, giving 64 characters; a null id gives null.
     */
    override fun getObfuscatedAccountId(completionHandler: (String?) -> Unit) = completionHandler(user.userId?.let { id ->
        MessageDigest.getInstance("SHA-256").digest(id.toByteArray()).joinToString("") { "%02x".format(it) }
    })

    override fun getSDKVersion(completionHandler: (String) -> Unit) = completionHandler(SDK_VERSION)

    override fun getTrackingAvailability(completionHandler: (Boolean) -> Unit) = completionHandler(user.tracking)

    /**
     * Turning tracking off stops both storing and sending, but events already stored stay in the
     * table.
     */
    override fun setTrackingAvailability(value: Boolean) = saveUser(user.copy(tracking = value))

    override fun getUserId(completionHandler: (String?) -> Unit) = completionHandler(user.userId)

    override fun setUserId(newUserId: String) = saveUser(user.copy(userId = newUserId))

    override fun replaceUserId(fromUserId: String, toUserId: String) {
        val userId = listOf(EventParam("userId", SqlValue.String(toUserId)))
        // Changes only rows whose userId equals fromUserId; when none match, the table is
        // unchanged.
        storage.update("users", userId, "userId = ?", listOf(EventParam("userId", SqlValue.String(fromUserId))))
        // Reloads the user so memory follows the table; first() relies on the row init created.
        user = storage.select("users", User.columns).first().modelCast("users") as User
    }

    /**
     * Posts the stored events and deletes them once the backend accepts them.
     */
    override fun sendBufferedEvents() {
        // With tracking off, the stored events are kept but not sent.
        if (!user.tracking) return
        // Every stored event goes into one batch.
        val events = storage.select("events", EventObject.columns).map { it.modelCast("events") as EventObject }
        if (events.isEmpty()) return
        // The batch carries device_id, user_id (JSON null when unset) and level, plus an events
        // array of objects holding code and the parsed values.
        val batch = JsonObject(mapOf(
            "device_id" to toJson(deviceId), "user_id" to toJson(user.userId), "level" to toJson(user.level),
            "events" to JsonArray(events.map { JsonObject(mapOf("code" to toJson(it.code), "values" to json.parseToJsonElement(it.json))) })
        ))
        // When the request fails, nothing is deleted and the same events are sent again on the
        // next call.
        request("events", batch.toString()) ?: return
        // Deletes every row whose id is at most the id of the last selected event, so rows with a
        // larger id stay for the next batch.
        storage.delete("events", "id <= ?", listOf(EventParam("id", SqlValue.Long(events.last().id))))
    }

    /**
     * A session starts: the configuration is read from the backend, then the start is recorded.
     */
    override fun startActivity() {
        // The configuration is replaced only on a 2xx answer; otherwise the current one, the
        // defaults at first, stays.
        request("config")?.let { ConfigEntry.current = json.decodeFromString(ConfigEntry.serializer(), it) }
        // The session start is stored whether or not the configuration arrived.
        store("ss")
    }

    override fun stopActivity() = store("se")

    companion object {
        // The value reported by getSDKVersion.
        const val SDK_VERSION = "1.0.0"
    }
}
