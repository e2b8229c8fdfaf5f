/*
 * Maps serialized gender strings to enum constants through each constant's SerialName value.
 */
package app.login.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.xsolla.lib_login.entity.response.GenderResponse")
enum class GenderResponse {
    @SerialName("f")
    F,
    @SerialName("m")
    M,
    @SerialName("other")
    OTHER,
    /**
     * The serialized form contains spaces, unlike the constant name.
     */
    @SerialName("prefer not to answer")
    PREFER_NOT_TO_ANSWER;

    companion object
}
