/*
 * Produces a HuaweiToken by trying the HMS advertising ID first and falling back to the open
 * device identifier. getOpenDeviceIdentifier starts an asynchronous request. Its success and
 * failure listeners each start a thread that writes the id or an error message into a shared Ref
 * holder and then counts down a one-count latch. The caller blocks on that latch before reading
 * both holders.
 */
package com.eltenix.huawei

import android.content.Context
import com.huawei.hms.ads.identifier.AdvertisingIdClient
import deviceid.DeviceIdentifierClient
import deviceidresult.DeviceIdentifierResult
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

class Huawei(val context: Context) {

	fun getOpenDeviceIdentifier(): Pair<String?, String?> {
		val latch = CountDownLatch(1)
		val ref = Ref.ObjectRef<String?>()
		val err = Ref.ObjectRef<String?>()

		return try {
			DeviceIdentifierClient.of(context).requestIdentifier().addOnSuccessListener {
				handleIdentifierResult(ref, latch, it)
			}.addOnFailureListener { e ->
				handleIdentifierError(err, "open device identifier is not available", latch, e)
			}
			// One countdown from either the success path or the failure path releases this wait.
			latch.await()

			Pair(ref.element, err.element)
		}
		catch (e: Exception) {
			Pair(null, "open device identifier is not available\n\t${e.message ?: e.toString()}")
		}
	}

	fun getToken(): HuaweiToken {

		// A null info object is read as no id, no error, and limited tracking.
		val (advertisingId, advertisingError, limitAdTracking) = try {
			val runtimeInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
			runtimeInfo?.let { Triple(it.id, null, it.isLimitAdTrackingEnabled) } ?: Triple(
				null,
				null,
				true
			)
		} catch (e: Exception) {
			Triple(null, "advertisingId is not available\n\t${e.message ?: e.toString()}", true)
		}
		val (openId, openError) = getOpenDeviceIdentifier()
		val errorMessage = advertisingError ?: ""
		// With advertising error A and open error B this gives A, a newline, then B; without an
		// advertising error it is the open error alone.
		val combinedError = "$errorMessage${if (errorMessage.isEmpty()) openError.toString() else "\n$openError"}"

		return when {
			advertisingId != null && !isZeroId(advertisingId) -> HuaweiToken(
				advertisingId,
				null,
				limitAdTracking
			)
			// The open identifier is used only when the advertising id is missing or all zeros,
			// and it reports tracking as not limited.
			openId != null && !isZeroId(openId) -> HuaweiToken(
				openId,
				advertisingError,
				false
			)
			else -> HuaweiToken(null, combinedError, true)
		}
	}

	// An identifier made only of zeros (dashes ignored) or an empty one counts as unavailable
	fun isZeroId(id: String): Boolean {
		// For 00-01 the dash is dropped and the loop stops at the 1, returning false.
		for (char in id.replace("-", "")) {
			if (char != '0') {
				return false
			}
		}
		return true
	}


	private companion object {
		fun handleIdentifierResult(ref: Ref.ObjectRef<String?>, latch: CountDownLatch, result: DeviceIdentifierResult) {
			Thread { storeIdentifier(ref, result, latch) }.start()
		}

		fun storeIdentifier(ref: Ref.ObjectRef<String?>, result: DeviceIdentifierResult, latch: CountDownLatch) {
			ref.element = result.id
			latch.countDown()
		}

		fun handleIdentifierError(err: Ref.ObjectRef<String?>, prefixMessage: String, latch: CountDownLatch, e: Exception) {
			Thread { storeErrorMessage(e, err, prefixMessage, latch) }.start()
		}

		fun storeErrorMessage(e: Exception?, err: Ref.ObjectRef<String?>, prefixMessage: String, latch: CountDownLatch) {
			val message = e?.message ?: e.toString()
			err.element = "$prefixMessage\n\t$message"
			latch.countDown()
		}
	}
}
