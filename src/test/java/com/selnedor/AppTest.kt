/*
 * Robolectric tests of the application class, the launch-counting notice and the token lookup of
 * Huawei. The lookup reads ids that the stub clients take from Settings.Global. Launches are
 * recorded in the "check" shared preferences, which the tests read and clear directly.
 */
package com.selnedor

import android.content.Context
import android.provider.Settings
import com.eltenix.huawei.Huawei
import com.eltenix.huawei.HuaweiToken
import com.huawei.hms.ads.identifier.AdvertisingIdClient.ADVERTISING_ID_SETTING
import deviceid.DeviceIdentifierClient.Companion.OPEN_DEVICE_ID_SETTING
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * A getter, so each use asks Robolectric for the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private fun prefs() = app.getSharedPreferences("check", Context.MODE_PRIVATE)

    @Test
    fun startFromManifestRecordsTheLaunch() {
        assertTrue(app is SecurityApp)
        // Robolectric starts the application from the manifest before the test runs, so
        // checked_and must already be set by then.
        assertTrue(prefs().getBoolean("checked_and", false))
        println("Started ${app.javaClass.name} from the manifest; launch recorded: ${prefs().all}; analytics: ${(app as SecurityApp).analytics}")
    }

    @Test
    fun noticeShowsFromTheThirdLaunchOn() {
        // Clears the launch the app recorded on start, so the count begins at zero. commit()
        // writes at once, so the next call sees the cleared state.
        prefs().edit().clear().commit()
        StartupCheckNotifier.recordLaunchAndNotify(app)
        StartupCheckNotifier.recordLaunchAndNotify(app)
        // After two launches no toast has been shown yet; the third launch below is the first to
        // show one.
        assertNull(ShadowToast.getLatestToast())
        StartupCheckNotifier.recordLaunchAndNotify(app)
        // The expected text is written in Unicode escapes and must match the toast text exactly.
        assertEquals("\u0421\u043aa\u0447\u0430\u043d\u043e \u0441 www.mirror.example.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun tokenTakesTheAdvertisingIdThenTheOpenIdThenGivesTheErrors() {
        val resolver = app.contentResolver
        Settings.Global.putString(resolver, OPEN_DEVICE_ID_SETTING, "open-1")
        Settings.Global.putString(resolver, ADVERTISING_ID_SETTING, "ad-1")
        // With both ids present, the advertising id is the one taken.
        assertEquals(HuaweiToken("ad-1", null, false), Huawei(app).getToken())
        Settings.Global.putString(resolver, ADVERTISING_ID_SETTING, "0000-0000")
        // With this advertising id the token falls back to the open device id.
        assertEquals(HuaweiToken("open-1", null, false), Huawei(app).getToken())
        // With both settings removed, both stub clients fail. The token then has no id, and its
        // exception text holds both messages joined by a newline, advertising id first.
        Settings.Global.putString(resolver, ADVERTISING_ID_SETTING, null)
        Settings.Global.putString(resolver, OPEN_DEVICE_ID_SETTING, null)
        val none = Huawei(app).getToken()
        assertEquals(null, none.tokenId)
        assertTrue(none.exception!!.startsWith("advertisingId is not available"))
        assertTrue(none.exception!!.contains("\nopen device identifier is not available"))
    }
}
