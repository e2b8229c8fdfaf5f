/*
 * Declares the suspend contract for the login and account API, which ApiConfig exposes as api
 * through an AuthApiImpl built around ApiConfig's shared HttpClient. Every member is a suspend
 * function, so it must be called from a coroutine, and ApiConfig.configure must run first because
 * that client reads host, headers and query parameters from lateinit fields on each request.
 * Login-flow calls carry clientId, responseType, redirectUri and state, while account calls take a
 * token string. That client throws ApiException for 4xx replies whose body parses as
 * ErrorResponse, and throws for other statuses of 300 or more, since redirects are not followed.
 */
package app.login

import app.login.model.Item
import app.login.request.*
import app.login.response.*
import java.io.File

interface AuthApi {
    suspend fun authenticateWithToken(request: TokenRequest): TokenResponse

    /**
     * loginWithCode and loginWithSocial share this seven-parameter shape, while loginWithDevice
     * and loginWithProviderToken return the same LoginResponse from only a clientId and a request
     * body.
     */
    suspend fun loginWithPassword(
        loginId: String,
        clientId: Int,
        responseType: String,
        redirectUri: String,
        state: String,
        scope: String,
        request: PasswordLoginRequest
    ): LoginResponse

    suspend fun loginWithDevice(
        clientId: Int,
        request: DeviceLoginRequest
    ): LoginResponse

    /**
     * state is nullable here, unlike the non-null state taken by the login and start-auth calls,
     * so a caller may pass null for it.
     */
    suspend fun getSocialLoginUrl(
        providerName: String,
        state: String?,
        clientId: Int,
        responseType: String,
        redirectUri: String,
        scope: String
    ): SocialLoginUrlResponse

    /**
     * Declared with no return type, so success shows only as a normal return and any failure has
     * to surface as an exception; the same holds for every member here without a return type.
     */
    suspend fun updateAttributes(token: String, request: AttributesUpdateRequest)

    suspend fun logout(token: String)

    suspend fun getUserDetails(token: String): UserDetailsResponse

    suspend fun checkCode(loginId: String, operationId: String, code: String): CodeCheckResponse

    suspend fun uploadPicture(token: String, file: File): PictureUploadResponse

    suspend fun updateUserDetails(token: String, request: UserDetailsUpdateRequest)

    suspend fun getUserPublicInfo(token: String, userId: String): UserPublicInfoResponse

    suspend fun confirmCode(token: String, operationId: String, request: CodeRequest)

    suspend fun getLinkedAccounts(token: String): List<LinkedAccount>

    suspend fun getUserEmail(token: String): EmailResponse

    /**
     * scope is nullable here, while loginWithPassword, loginWithCode, loginWithSocial and
     * getAuthUrl require a non-null scope.
     */
    suspend fun registerUser(
        loginId: String,
        clientId: Int,
        responseType: String,
        redirectUri: String,
        state: String,
        scope: String?,
        request: RegisterRequest
    )

    /**
     * locale is nullable, as it is in changePassword, so both calls accept null for it.
     */
    suspend fun requestPasswordReset(
        clientId: Int,
        loginId: String,
        redirectUri: String,
        locale: String?,
        request: PasswordResetRequest
    )

    suspend fun getProfile(token: String): ProfileResponse

    suspend fun unlinkAccount(token: String, providerName: String)

    suspend fun startAuthByEmail(
        loginId: String,
        clientId: Int,
        responseType: String,
        redirectUri: String,
        state: String,
        request: EmailAuthStartRequest
    ): AuthStartResponse

    suspend fun getAuthUrl(
        loginId: String,
        clientId: Int,
        responseType: String,
        redirectUri: String,
        state: String,
        scope: String
    ): AuthUrlResponse

    suspend fun linkAccount(
        token: String,
        providerName: String,
        request: AccountLinkRequest
    ): AccountLinkResponse

    suspend fun updateEmail(token: String, request: EmailUpdateRequest)

    /**
     * offset and limit are plain Ints, and this contract sets no bounds on them; getSocialFriends
     * takes the same pair.
     */
    suspend fun getFriends(
        token: String,
        relationType: String,
        offset: Int,
        limit: Int
    ): FriendsResponse

    suspend fun startAuthByPhone(
        loginId: String,
        clientId: Int,
        responseType: String,
        redirectUri: String,
        state: String,
        request: PhoneAuthStartRequest
    ): AuthStartResponse

    suspend fun updatePhone(token: String, request: PhoneUpdateRequest)

    suspend fun changePassword(
        token: String,
        loginId: String,
        locale: String?,
        request: PasswordChangeRequest
    )

    /**
     * phoneNumber is nullable, so a call may pass null in place of a number.
     */
    suspend fun deletePhone(token: String, phoneNumber: String?)

    suspend fun searchUsers(token: String, query: String, filter: String): SearchResponse

    suspend fun removeFriend(token: String, userId: String)

    /**
     * getAuthLinkUrl at the end has exactly this parameter list and return type, so the two can
     * only be told apart by name at a call site.
     */
    suspend fun getLinkUrl(
        token: String,
        providerName: String,
        clientId: Int,
        redirectUri: String
    ): LinkResponse

    suspend fun linkWithCode(
        clientId: Int,
        token: String,
        request: CodeLinkRequest
    ): LinkResponse

    suspend fun getUserPhone(token: String): PhoneResponse

    suspend fun deleteDevice(token: String, deviceId: Int)

    suspend fun loginWithCode(
        loginId: String,
        clientId: Int,
        responseType: String,
        redirectUri: String,
        state: String,
        scope: String,
        request: CodeRequest
    ): LoginResponse

    suspend fun checkConfirmation(token: String, operationId: String): ConfirmationResponse

    suspend fun getDevices(token: String): List<DeviceInfo>

    suspend fun getItems(token: String, request: ItemsQueryRequest): List<Item>

    /**
     * platform may be null here, and fromThisGame is a plain Boolean passed alongside the paging
     * values.
     */
    suspend fun getSocialFriends(
        token: String,
        platform: String?,
        offset: Int,
        limit: Int,
        fromThisGame: Boolean
    ): SocialFriendsResponse

    suspend fun loginWithSocial(
        loginId: String,
        clientId: Int,
        responseType: String,
        redirectUri: String,
        state: String,
        scope: String,
        request: SocialLoginRequest
    ): LoginResponse

    suspend fun getPublicItems(token: String, request: ItemsQueryRequest): List<Item>

    suspend fun addFriend(token: String, userId: String)

    suspend fun loginWithProviderToken(
        clientId: Int,
        request: ProviderTokenRequest
    ): LoginResponse

    suspend fun getAuthLinkUrl(
        token: String,
        providerName: String,
        clientId: Int,
        redirectUri: String
    ): LinkResponse
}
