// Stand-in for the ad-identifier SDK's open device id client, which no registry serves. It reads the
// open device id from the device's settings (Settings.Global, key OPEN_DEVICE_ID_SETTING); without
// it the task fails. The task is complete when made, so its listeners run at once on the caller's
// thread and need no looper.
package deviceid

import android.content.Context
import android.provider.Settings
import deviceidresult.DeviceIdentifierResult

class DeviceIdentifierClient private constructor(private val context: Context) {

    class Task(private val result: DeviceIdentifierResult?, private val error: Exception?) {
        fun addOnSuccessListener(listener: (DeviceIdentifierResult) -> Unit) = apply { result?.let(listener) }

        fun addOnFailureListener(listener: (Exception) -> Unit) = apply { error?.let(listener) }
    }

    fun requestIdentifier(): Task {
        val id = Settings.Global.getString(context.contentResolver, OPEN_DEVICE_ID_SETTING)
            ?: return Task(null, IllegalStateException("the open device id service is not available on this device"))
        return Task(DeviceIdentifierResult(id), null)
    }

    companion object {
        const val OPEN_DEVICE_ID_SETTING = "stub_open_device_id"

        fun of(context: Context) = DeviceIdentifierClient(context)
    }
}
