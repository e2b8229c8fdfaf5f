// Stand-in for the ad-identifier SDK's AdvertisingIdClient, which no registry serves. It reads the
// advertising id that a device would give from the device's settings (Settings.Global, key
// ADVERTISING_ID_SETTING); without it, it throws as a device without the ad service does.
package com.huawei.hms.ads.identifier

import android.content.Context
import android.provider.Settings
import java.io.IOException

object AdvertisingIdClient {
    const val ADVERTISING_ID_SETTING = "stub_advertising_id"
    const val LIMIT_AD_TRACKING_SETTING = "stub_limit_ad_tracking"

    class Info(val id: String, val isLimitAdTrackingEnabled: Boolean)

    fun getAdvertisingIdInfo(context: Context): Info? {
        val resolver = context.contentResolver
        val id = Settings.Global.getString(resolver, ADVERTISING_ID_SETTING)
            ?: throw IOException("the advertising id service is not available on this device")
        return Info(id, Settings.Global.getInt(resolver, LIMIT_AD_TRACKING_SETTING, 0) != 0)
    }
}
