/*
 * Drives the app's analytics proxy, created in SecurityApp.onCreate, against a stub server. The
 * stub's config limits custom events to 2 parameters and excludes some events. Calls give no
 * result, so the tests synchronize through await, which blocks for up to 10 seconds until a
 * handler-based getter answers. The send helper flushes the buffer and then awaits a getter, so
 * that the batch has been posted before the test reads what the server received.
 */
package com.eltenix.analytics

import android.app.Activity
import com.eltenix.analytics.external.analytics.DTDAccrualType
import com.eltenix.analytics.external.analytics.DTDFinishProgressionEventParameters
import com.eltenix.analytics.external.analytics.DTDReferralProperty
import com.eltenix.analytics.external.analytics.DTDStartProgressionEventParameters
import com.eltenix.analytics.internal.backend.ConfigEntry
import com.eltenix.analytics.internal.backend.repository.api.API
import com.eltenix.analytics.internal.modues.analytics.AnalyticsLogic
import com.eltenix.analytics.internal.modues.analytics.AnalyticsProxy
import com.eltenix.analytics.internal.storage.sqlite.AnalyticsStorage
import com.selnedor.SecurityApp
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import stubs.AnalyticsServer
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    private val app = RuntimeEnvironment.getApplication() as SecurityApp
    private val proxy = app.analytics
    /**
     * Validator.isExcluded treats an empty name list as covering every name, so "lu" excludes
     * every level-up, while "ce" excludes only the custom event named hidden.
     */
    private val server = AnalyticsServer("""{"event_params_count":2,"excluded":{"ce":["hidden"],"lu":[]}}""")

    @After
    fun close() {
        API.TEST_PROXY_URL = null
        server.close()
    }

    /** Waits for the queue to reach this call and gives what the call answers. */
    private fun <T> await(call: ((T) -> Unit) -> Unit): T =
        CompletableFuture<T>().also { future -> call { future.complete(it) } }.get(10, TimeUnit.SECONDS)

    /**
     * Flattens the events array of every posted batch into one list, in the order the batches
     * arrived.
     */
    private fun sent() = server.batches.flatMap { it["events"]!!.jsonArray }.map { it.jsonObject }
    private fun sentCodes() = sent().map { it["code"]!!.jsonPrimitive.content }

    private fun send(): List<String> {
        proxy.sendBufferedEvents()
        await { proxy.getUserId(it) }
        return sentCodes()
    }

    private fun cancellations() = ShadowLog.getLogs().count { it.msg.contains("execution was canceled") }

    @Test
    fun validEventsReachTheServerAndInvalidOrExcludedOnesDoNot() {
        proxy.setCustomUrl(server.url)
        proxy.startActivity()
        proxy.customEvent("shown", linkedMapOf("a" to 1, "b" to "x", "c" to true))
        proxy.customEvent("hidden", emptyMap())
        proxy.levelUp(2, mapOf("gold" to 5L))
        proxy.adImpression(" ", 1.0, null, null)
        proxy.adImpression("network", 0.5, "placement", "unit")
        proxy.currencyAccrual("gold", 10, "shop", DTDAccrualType.Earned)
        proxy.currentBalance(mapOf("gold" to 10L))
        proxy.startProgressionEvent("level 1", DTDStartProgressionEventParameters(1, "map"))
        proxy.finishProgressionEvent("level 1", DTDFinishProgressionEventParameters(true, 30))
        proxy.referrer(mapOf(DTDReferralProperty.Source to "store"))
        proxy.socialNetworkConnect("network")
        proxy.socialNetworkPost("network", "win")
        proxy.tutorial(1)
        proxy.virtualCurrencyPayment("sword", "weapon", 100, mapOf("gold" to 100))
        // One ss comes from startActivity and ce only for "shown". No lu arrives because of the
        // exclusion, and no adrv for the blank network. pe appears once for the start and once for
        // the finish.
        assertEquals(listOf("ss", "ce", "adrv", "ca", "cb", "pe", "pe", "rf", "sc", "sp", "tr", "vp"), send())
        // The second event is the "shown" custom event, and only 2 of its three parameters survive
        // event_params_count.
        assertEquals(2, sent()[1]["values"]!!.jsonObject["parameters"]!!.jsonObject.size)
    }

    @Test
    fun userStateReadsBackAndTrackingOffStoresNothing() {
        proxy.setUserId("alice")
        proxy.setCurrentLevel(3)
        // Lowercase hex of SHA-256 over the user id's bytes, two digits per byte.
        val sha = MessageDigest.getInstance("SHA-256").digest("alice".toByteArray()).joinToString("") { "%02x".format(it) }
        assertEquals(sha, await { proxy.getObfuscatedAccountId(it) })
        assertEquals(AnalyticsLogic.SDK_VERSION, await { proxy.getSDKVersion(it) })
        assertEquals(ConfigEntry().eventParamsCount, proxy.getCustomEventParamsCount())
        val deviceId = await { proxy.getDeviceId(it) }!!
        UUID.fromString(deviceId)
        // A fresh logic over the same database reads back the user, the level and the device id,
        // so these survive outside the first logic.
        val later = AnalyticsLogic(AnalyticsStorage(app))
        assertEquals("alice", await { later.getUserId(it) })
        assertEquals(3, await<Int> { later.getCurrentLevel(it) })
        assertEquals(deviceId, await { later.getDeviceId(it) })

        proxy.setTrackingAvailability(false)
        proxy.tutorial(2)
        assertEquals(false, await { proxy.getTrackingAvailability(it) })
        // The custom URL is unreachable, yet the batch below still arrives through the proxy URL.
        proxy.setCustomUrl("http://analytics.invalid/")
        proxy.setProxyUrl(server.url)
        assertEquals(server.url, await { proxy.getProxyUrl(it) })
        proxy.setTrackingAvailability(true)
        proxy.tutorial(3)
        // tutorial(2) was sent while tracking was off and is absent, so only step 3 arrives.
        assertEquals(listOf("tr"), send())
        assertEquals(3, sent()[0]["values"]!!.jsonObject["step"]!!.jsonPrimitive.content.toInt())
    }

    @Test
    fun uninitializedProxyGivesItsFallbacks() {
        val bare = AnalyticsProxy()
        bare.setCustomUrl(server.url)
        assertEquals(server.url, await { bare.getCustomUrl(it) })
        // An uninitialized proxy answers level 0, empty ids and tracking on, and logs that the SDK
        // is not initialized.
        assertEquals(0, await<Int> { bare.getCurrentLevel(it) })
        assertEquals("", await { bare.getUserId(it) })
        assertEquals("", await { bare.getDeviceId(it) })
        assertEquals(true, await { bare.getTrackingAvailability(it) })
        assertEquals(ConfigEntry().eventParamsCount, bare.getCustomEventParamsCount())
        assertTrue(ShadowLog.getLogs().any { it.msg.contains("getUserId method an error has occurred: The SDK is not initialized") })
    }

    @Test
    fun backgroundAndBackRecordTheSession() {
        proxy.setCustomUrl(server.url)
        // setup's start gives ss, stop gives se, and the start that follows gives another ss.
        Robolectric.buildActivity(Activity::class.java).setup().stop().start()
        assertEquals(listOf("ss", "se", "ss"), send())
    }

    @Test
    fun outOfBoundsLevelAndBlankUserIdsAreCanceled() {
        // Level 0 is out of bounds and is canceled, so the level read afterwards is 1.
        proxy.setCurrentLevel(0)
        proxy.setUserId("bob")
        proxy.setUserId(" ")
        proxy.replaceUserId("", "carol")
        assertEquals(1, await<Int> { proxy.getCurrentLevel(it) })
        assertEquals("bob", await { proxy.getUserId(it) })
        // The three cancel messages come from level 0, the blank user id and the empty fromUserId.
        assertEquals(3, cancellations())
        // A replacement with both ids non-blank takes effect.
        proxy.replaceUserId("bob", "carol")
        assertEquals("carol", await { proxy.getUserId(it) })
    }
}
