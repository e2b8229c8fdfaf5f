/*
 * Serializable request body that starts phone sign-in; linkUrl (nullable), phoneNumber and
 * sendLink use the snake_case keys link_url, phone_number and send_link.
 */
package entity.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StartAuthByPhoneBody(
    @SerialName("link_url")
    val linkUrl: String?,
    @SerialName("phone_number")
    val phoneNumber: String,
    @SerialName("send_link")
    val sendLink: Boolean,
)
