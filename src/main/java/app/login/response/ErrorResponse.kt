/*
 * Wraps a single Error object under the "error" key for decoding with kotlinx.serialization.
 */
package app.login.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.xsolla.lib_login.entity.response.ErrorResponse")
data class ErrorResponse(
    val error: Error
) {
    companion object
}
