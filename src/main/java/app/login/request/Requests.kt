/*
 * Holds the JSON bodies that AuthApiImpl sends to the sign-in server. SerialName maps each
 * camelCase property to the snake_case key the server reads, and optional properties default to
 * null. Some request types are aliases, so two names can share one shape.
 */
package app.login.request

import app.login.response.GenderResponse
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

typealias EmailAuthStartRequest = entity.request.StartAuthByEmailBody
typealias PhoneAuthStartRequest = entity.request.StartAuthByPhoneBody
typealias PasswordResetRequest = entity.request.ResetPasswordBody
typealias AttributesUpdateRequest = entity.request.UpdateAttributesBody
/**
 * CodeLinkRequest is the same type as CodeRequest, so linkWithCode sends a code and an optional
 * operation_id.
 */
typealias CodeLinkRequest = CodeRequest

/**
 * Exchanges a login code, or a refresh token, for tokens.
 */
@Serializable
data class TokenRequest(
    @SerialName("grant_type")
    val grantType: String,
    @SerialName("client_id")
    val clientId: Int,
    val code: String? = null,
    @SerialName("refresh_token")
    val refreshToken: String? = null,
)

/**
 * Sent as the body of loginWithPassword; the login parameters travel separately in the query
 * string.
 */
@Serializable
data class PasswordLoginRequest(val username: String, val password: String)

/**
 * Sent by registerUser with the same query parameters as the login calls.
 */
@Serializable
data class RegisterRequest(val username: String, val password: String, val email: String)

/**
 * deviceId goes out under the key device_id.
 */
@Serializable
data class DeviceLoginRequest(
    val device: String,
    @SerialName("device_id")
    val deviceId: String,
)

/**
 * A code that was sent; operationId names the operation that sent it, where the path doesn't.
 */
@Serializable
data class CodeRequest(
    val code: String,
    @SerialName("operation_id")
    val operationId: String? = null,
)

/**
 * loginWithSocial also reads provider to build its URL, so the provider appears both in the URL
 * and in this body.
 */
@Serializable
data class SocialLoginRequest(val provider: String, val code: String)

/**
 * Sent by loginWithProviderToken without a user token, because the provider's access token is the
 * credential.
 */
@Serializable
data class ProviderTokenRequest(
    val provider: String,
    @SerialName("access_token")
    val accessToken: String,
)

@Serializable
data class AccountLinkRequest(
    @SerialName("access_token")
    val accessToken: String,
)

/**
 * Both fields are optional and are sent by PATCH in updateUserDetails.
 */
@Serializable
data class UserDetailsUpdateRequest(val nickname: String? = null, val gender: GenderResponse? = null)

@Serializable
data class EmailUpdateRequest(val email: String)

@Serializable
data class PhoneUpdateRequest(
    @SerialName("phone_number")
    val phoneNumber: String,
)

/**
 * Sent by PUT to users/me/password.
 */
@Serializable
data class PasswordChangeRequest(
    @SerialName("old_password")
    val oldPassword: String,
    @SerialName("new_password")
    val newPassword: String,
)

/**
 * The attribute keys to read (all when empty); userId names whose public attributes to read.
 */
@Serializable
data class ItemsQueryRequest(
    val keys: List<String> = emptyList(),
    @SerialName("user_id")
    val userId: String? = null,
)
