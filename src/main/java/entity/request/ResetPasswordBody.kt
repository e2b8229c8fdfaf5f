/*
 * Serializable request body that carries only the username for a password reset.
 */
package entity.request

import kotlinx.serialization.Serializable

@Serializable
data class ResetPasswordBody(
    val username: String,
)
