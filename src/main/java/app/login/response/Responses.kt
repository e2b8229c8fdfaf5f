/*
 * Holds the shapes that AuthApiImpl decodes from the sign-in server's answers. Several aliases let
 * different calls share one shape, so changing a shared class changes every call that uses it.
 */
package app.login.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

typealias LoginResponse = GetCodeResponse
typealias DeviceInfo = GetDevicesResponse
/**
 * This alias and AuthUrlResponse both point to LinkResponse, so these answers carry only one url
 * field.
 */
typealias SocialLoginUrlResponse = LinkResponse
typealias AuthUrlResponse = LinkResponse
/**
 * getProfile and getUserPublicInfo therefore decode the same three fields.
 */
typealias ProfileResponse = UserPublicInfoResponse
/**
 * linkAccount answers the provider and social id of the new link.
 */
typealias AccountLinkResponse = LinkedAccount
/**
 * searchUsers and getFriends decode the same users list and total.
 */
typealias SearchResponse = FriendsResponse

/**
 * All three fields have no default, so an answer without refresh_token fails to decode.
 */
@Serializable
data class TokenResponse(
    @SerialName("access_token")
    val accessToken: String,
    @SerialName("refresh_token")
    val refreshToken: String,
    @SerialName("expires_in")
    val expiresIn: Int,
)

@Serializable
data class LinkResponse(val url: String)

@Serializable
data class UserDetailsResponse(
    val id: String,
    val username: String? = null,
    val email: String? = null,
    @SerialName("phone_number")
    val phoneNumber: String? = null,
    val nickname: String? = null,
    val gender: GenderResponse? = null,
    val picture: String? = null,
)

@Serializable
data class UserPublicInfoResponse(
    @SerialName("user_id")
    val userId: String,
    val nickname: String? = null,
    val picture: String? = null,
)

/**
 * total is sent by the server beside the page of users, so it can differ from users.size when
 * offset and limit cut the list.
 */
@Serializable
data class FriendsResponse(val users: List<UserPublicInfoResponse>, val total: Int)

@Serializable
data class SocialFriend(
    val name: String,
    val platform: String,
    @SerialName("user_id")
    val userId: String? = null,
)

@Serializable
data class SocialFriendsResponse(val data: List<SocialFriend>, val total: Int)

@Serializable
data class LinkedAccount(
    val provider: String,
    @SerialName("social_id")
    val socialId: String,
)

@Serializable
data class AuthStartResponse(
    @SerialName("operation_id")
    val operationId: String,
)

/**
 * Answer of checkCode.
 */
@Serializable
data class CodeCheckResponse(val valid: Boolean)

/**
 * Answer of checkConfirmation for an operation id.
 */
@Serializable
data class ConfirmationResponse(val confirmed: Boolean)

@Serializable
data class PictureUploadResponse(val picture: String)

@Serializable
data class EmailResponse(val email: String? = null)

@Serializable
data class PhoneResponse(
    @SerialName("phone_number")
    val phoneNumber: String? = null,
)
