/*
 * Serializable user attribute: a key, its value and who may read it (public or private).
 */
package entity.common

import kotlinx.serialization.Serializable

@Serializable
data class Attribute(
    val key: String,
    val value: String,
    val permission: String? = null,
)
