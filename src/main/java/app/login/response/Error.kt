/*
 * Serializable holder for one error's description text, nested inside ErrorResponse payloads.
 */
package app.login.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.xsolla.lib_login.entity.response.Error")
data class Error(
    val description: String
) {
    companion object
}
