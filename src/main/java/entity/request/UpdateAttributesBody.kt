/*
 * Serializable request body that carries attributes to set, keys to remove and a nullable
 * publisher project id, all under snake_case keys.
 */
package entity.request

import entity.common.Attribute
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UpdateAttributesBody(
    val attributes: List<Attribute>,
    @SerialName("publisher_project_id")
    val publisherProjectId: Int?,
    @SerialName("removing_keys")
    val removingKeys: List<String>,
)
