/*
 * Serializable response carrying one URL string, read from the snake_case "login_url" key.
 */
package app.login.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.xsolla.lib_login.entity.response.GetCodeResponse")
data class GetCodeResponse(
    @SerialName("login_url")
    val loginUrl: String
) {
    companion object
}
