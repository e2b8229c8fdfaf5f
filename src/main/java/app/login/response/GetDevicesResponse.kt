/*
 * Serializable device record whose four fields have no defaults, so decoding needs each one
 * present.
 */
package app.login.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.xsolla.lib_login.entity.response.GetDevicesResponse")
data class GetDevicesResponse(
    val device: String,
    val id: Int,
    @SerialName("last_used_at")
    val lastUsedAt: String,
    val type: String
) {
    companion object
}
