/*
 * Serializable request body that starts email sign-in; the nullable linkUrl and sendLink use the
 * snake_case keys link_url and send_link.
 */
package entity.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StartAuthByEmailBody(
    @SerialName("link_url")
    val linkUrl: String?,
    val email: String,
    @SerialName("send_link")
    val sendLink: Boolean,
)
