/*
 * Implements AuthApi on a Ktor HttpClient, with one request per method. Each request block is
 * built from three helpers: path sets the encoded path and the non-null query parameters, auth
 * adds the token through AuthHeaderConfigurer, and json marks the body as JSON and sets it.
 * Methods with a result decode the response with body() into the declared type. Methods returning
 * Unit send the request and don't read the response body. Some URLs come from configurer objects
 * instead of path, and a few of these get client_id or login_id appended after the configurer has
 * run.
 */
package app.network.endpoints

import app.login.AuthApi
import app.login.model.Item
import app.login.request.*
import app.login.response.*
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.delete
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.submitFormWithBinaryData
import io.ktor.client.request.get
import io.ktor.client.request.headers
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.http.encodeURLPathPart
import io.ktor.http.encodedPath
import java.io.File

/**
 * Each call is one request on the client, on a path relative to the client's https://apiHost/api/.
 */
internal class AuthApiImpl(private val client: HttpClient) : AuthApi {

    /**
     * Used by every method that takes a token; the header itself comes from AuthHeaderConfigurer.
     */
    private fun HttpRequestBuilder.auth(token: String) = headers(AuthHeaderConfigurer(token))

    /**
     * Sets the path and the query parameters that are not null.
     */
    private fun HttpRequestBuilder.path(path: String, vararg params: Pair<String, Any?>) = url {
        // The value is taken as already encoded, so each caller that joins a caller-supplied
        // segment, such as a user id, operation id or provider name, runs it through
        // encodeURLPathPart first, and a slash in it can't add a path level.
        encodedPath = path
        // Nulls are left out rather than sent empty: startAuthByEmail passes scope as null, so its
        // URL has no scope parameter. Other values go through toString, so clientId 7 becomes "7".
        params.forEach { (name, value) -> if (value != null) parameters.append(name, value.toString()) }
    }

    /**
     * reified keeps the static type of body, which the inline setBody needs to pick a serializer;
     * without it the type would be erased.
     */
    private inline fun <reified T> HttpRequestBuilder.json(body: T) {
        contentType(ContentType.Application.Json)
        setBody(body)
    }

    /**
     * The six query parameters shared by the login-style calls. scope may be null, and path then
     * leaves it out.
     */
    private fun loginParams(loginId: String, clientId: Int, responseType: String, redirectUri: String, state: String, scope: String?) =
        arrayOf("login_id" to loginId, "client_id" to clientId, "response_type" to responseType,
            "redirect_uri" to redirectUri, "state" to state, "scope" to scope)

    /**
     * Both grants use this one path; the TokenRequest body carries either a code or a refresh
     * token.
     */
    override suspend fun authenticateWithToken(request: TokenRequest): TokenResponse =
        client.post { path("oauth2/token"); json(request) }.body()

    override suspend fun loginWithPassword(
        loginId: String, clientId: Int, responseType: String, redirectUri: String, state: String, scope: String,
        request: PasswordLoginRequest
    ): LoginResponse = client.post {
        // The credentials go in the JSON body and the login parameters in the query string; the
        // spread operator passes the array from loginParams to the vararg.
        path("oauth2/login", *loginParams(loginId, clientId, responseType, redirectUri, state, scope)); json(request)
    }.body()

    override suspend fun loginWithDevice(clientId: Int, request: DeviceLoginRequest): LoginResponse =
        client.post { path("oauth2/login/device", "client_id" to clientId); json(request) }.body()

    override suspend fun getSocialLoginUrl(
        providerName: String, state: String?, clientId: Int, responseType: String, redirectUri: String, scope: String
    ): SocialLoginUrlResponse = client.get {
        // providerName is encoded because it forms one path segment; state is nullable here and is
        // dropped from the query when null.
        path("oauth2/social/" + providerName.encodeURLPathPart() + "/login_url", "client_id" to clientId, "response_type" to responseType,
            "redirect_uri" to redirectUri, "state" to state, "scope" to scope)
    }.body()

    override suspend fun updateAttributes(token: String, request: AttributesUpdateRequest) {
        // A POST on an update path whose answer isn't read.
        client.post { path("attributes/users/me/update"); auth(token); json(request) }
    }

    override suspend fun logout(token: String) {
        // A GET with only the token; the answer is discarded.
        client.get { path("oauth2/logout"); auth(token) }
    }

    /**
     * The URL comes from CurrentUserUrlConfigurer, which updateUserDetails reuses with PATCH.
     */
    override suspend fun getUserDetails(token: String): UserDetailsResponse =
        client.get { url(CurrentUserUrlConfigurer); auth(token) }.body()

    override suspend fun checkCode(loginId: String, operationId: String, code: String): CodeCheckResponse =
        client.post { path("oauth2/login/code/check", "login_id" to loginId); json(CodeRequest(code, operationId)) }.body()

    override suspend fun uploadPicture(token: String, file: File): PictureUploadResponse =
        client.submitFormWithBinaryData(formData {
            // The whole file is read into memory with readBytes before the upload. Its name goes
            // into a quoted filename in the Content-Disposition header of the form part named
            // picture.
            append("picture", file.readBytes(), Headers.build { append(HttpHeaders.ContentDisposition, "filename=\"${file.name}\"") })
        }) { url(UserPictureUrlConfigurer); auth(token) }.body()

    override suspend fun updateUserDetails(token: String, request: UserDetailsUpdateRequest) {
        client.patch { url(CurrentUserUrlConfigurer); auth(token); json(request) }
    }

    /**
     * userId is encoded as one path segment before the /public suffix.
     */
    override suspend fun getUserPublicInfo(token: String, userId: String): UserPublicInfoResponse =
        client.get { path("users/" + userId.encodeURLPathPart() + "/public"); auth(token) }.body()

    override suspend fun confirmCode(token: String, operationId: String, request: CodeRequest) {
        // operationId is in the path, and the CodeRequest body may carry its own operationId; both
        // are sent as given.
        client.post { path("users/me/operations/" + operationId.encodeURLPathPart() + "/confirm"); auth(token); json(request) }
    }

    override suspend fun getLinkedAccounts(token: String): List<LinkedAccount> =
        client.get { path("users/me/social_providers"); auth(token) }.body()

    override suspend fun getUserEmail(token: String): EmailResponse =
        client.get { path("users/me/email"); auth(token) }.body()

    override suspend fun registerUser(
        loginId: String, clientId: Int, responseType: String, redirectUri: String, state: String, scope: String?,
        request: RegisterRequest
    ) {
        // The same query-plus-body pattern as the login calls, but scope may be null here and is
        // then left out; the answer isn't read.
        client.post { path("oauth2/user", *loginParams(loginId, clientId, responseType, redirectUri, state, scope)); json(request) }
    }

    override suspend fun requestPasswordReset(
        clientId: Int, loginId: String, redirectUri: String, locale: String?, request: PasswordResetRequest
    ) {
        client.post {
            // locale is optional and is left out of the query when null; the other three are
            // always sent.
            path("password/reset/request", "client_id" to clientId, "login_id" to loginId, "redirect_uri" to redirectUri, "locale" to locale)
            json(request)
        }
    }

    /**
     * Reads the caller's own public profile, in the same shape as getUserPublicInfo.
     */
    override suspend fun getProfile(token: String): ProfileResponse =
        client.get { path("users/me/public"); auth(token) }.body()

    override suspend fun unlinkAccount(token: String, providerName: String) {
        // The same path as linkAccount, with DELETE instead of POST.
        client.delete { path("users/me/social_providers/" + providerName.encodeURLPathPart()); auth(token) }
    }

    override suspend fun startAuthByEmail(
        loginId: String, clientId: Int, responseType: String, redirectUri: String, state: String,
        request: EmailAuthStartRequest
    ): AuthStartResponse = client.post {
        // This call takes no scope, so loginParams gets null and no scope parameter is sent.
        path("oauth2/login/email/request", *loginParams(loginId, clientId, responseType, redirectUri, state, null)); json(request)
    }.body()

    override suspend fun getAuthUrl(
        loginId: String, clientId: Int, responseType: String, redirectUri: String, state: String, scope: String
    ): AuthUrlResponse = client.get {
        // A GET with the full set of login parameters and no body.
        path("oauth2/login/url", *loginParams(loginId, clientId, responseType, redirectUri, state, scope))
    }.body()

    override suspend fun linkAccount(token: String, providerName: String, request: AccountLinkRequest): AccountLinkResponse =
        client.post { path("users/me/social_providers/" + providerName.encodeURLPathPart()); auth(token); json(request) }.body()

    override suspend fun updateEmail(token: String, request: EmailUpdateRequest) {
        // PUT with the new email; the answer isn't read.
        client.put { path("users/me/email"); auth(token); json(request) }
    }

    override suspend fun getFriends(token: String, relationType: String, offset: Int, limit: Int): FriendsResponse =
        client.get { path("users/me/relationships", "type" to relationType, "offset" to offset, "limit" to limit); auth(token) }.body()

    override suspend fun startAuthByPhone(
        loginId: String, clientId: Int, responseType: String, redirectUri: String, state: String,
        request: PhoneAuthStartRequest
    ): AuthStartResponse = client.post {
        // As in startAuthByEmail, no scope is sent.
        path("oauth2/login/phone/request", *loginParams(loginId, clientId, responseType, redirectUri, state, null)); json(request)
    }.body()

    override suspend fun updatePhone(token: String, request: PhoneUpdateRequest) {
        // The URL from UserPhoneUrlConfigurer is also used by getUserPhone and deletePhone.
        client.post { url(UserPhoneUrlConfigurer); auth(token); json(request) }
    }

    override suspend fun changePassword(token: String, loginId: String, locale: String?, request: PasswordChangeRequest) {
        // loginId is always sent and locale only when non-null.
        client.put { path("users/me/password", "login_id" to loginId, "locale" to locale); auth(token); json(request) }
    }

    override suspend fun deletePhone(token: String, phoneNumber: String?) {
        // A given number selects its own URL through PhoneNumberUrlConfigurer; null falls back to
        // UserPhoneUrlConfigurer, the URL getUserPhone reads.
        client.delete { url(phoneNumber?.let { PhoneNumberUrlConfigurer(it) } ?: UserPhoneUrlConfigurer); auth(token) }
    }

    override suspend fun searchUsers(token: String, query: String, filter: String): SearchResponse =
        client.get { path("users/search", "query" to query, "filter" to filter); auth(token) }.body()

    override suspend fun removeFriend(token: String, userId: String) {
        // addFriend uses the same path with PUT.
        client.delete { path("users/me/relationships/" + userId.encodeURLPathPart()); auth(token) }
    }

    override suspend fun getLinkUrl(token: String, providerName: String, clientId: Int, redirectUri: String): LinkResponse =
        client.get {
            // The configurer is called with the URL builder as both receiver and argument, and
            // client_id is appended afterwards, so it follows any parameters the configurer added.
            url { SocialProviderLoginUrlConfigurer(providerName, redirectUri)(this, it); parameters.append("client_id", clientId.toString()) }
            auth(token)
        }.body()

    override suspend fun linkWithCode(clientId: Int, token: String, request: CodeLinkRequest): LinkResponse =
        client.post {
            // The same pattern with AccountCodeUrlConfigurer applied as a function; the token and
            // the code body follow.
            url { AccountCodeUrlConfigurer(this, it); parameters.append("client_id", clientId.toString()) }
            auth(token); json(request)
        }.body()

    override suspend fun getUserPhone(token: String): PhoneResponse =
        client.get { url(UserPhoneUrlConfigurer); auth(token) }.body()

    override suspend fun deleteDevice(token: String, deviceId: Int) {
        // deviceId is an Int, so its digits need no path encoding.
        client.delete { path("users/me/devices/$deviceId"); auth(token) }
    }

    override suspend fun loginWithCode(
        loginId: String, clientId: Int, responseType: String, redirectUri: String, state: String, scope: String,
        request: CodeRequest
    ): LoginResponse = client.post {
        // The code travels in the body and the login parameters in the query.
        path("oauth2/login/code", *loginParams(loginId, clientId, responseType, redirectUri, state, scope)); json(request)
    }.body()

    /**
     * The same operation path as confirmCode, without the /confirm suffix.
     */
    override suspend fun checkConfirmation(token: String, operationId: String): ConfirmationResponse =
        client.get { path("users/me/operations/" + operationId.encodeURLPathPart()); auth(token) }.body()

    override suspend fun getDevices(token: String): List<DeviceInfo> =
        client.get { path("users/me/devices"); auth(token) }.body()

    /**
     * A read sent as POST so that the keys list travels in the body.
     */
    override suspend fun getItems(token: String, request: ItemsQueryRequest): List<Item> =
        client.post { path("attributes/users/me/get"); auth(token); json(request) }.body()

    override suspend fun getSocialFriends(
        token: String, platform: String?, offset: Int, limit: Int, fromThisGame: Boolean
    ): SocialFriendsResponse = client.get { url(SocialFriendsUrlConfigurer(platform, offset, limit, fromThisGame)); auth(token) }.body()

    override suspend fun loginWithSocial(
        loginId: String, clientId: Int, responseType: String, redirectUri: String, state: String, scope: String,
        request: SocialLoginRequest
    ): LoginResponse = client.post {
        url {
            // The provider is read from the request, so it appears both in the URL this configurer
            // builds and in the JSON body.
            MobileLoginWithCodeUrlConfigurer(request.provider, clientId, state, redirectUri, responseType, scope)(this, it)
            // login_id is appended after the configurer has run.
            parameters.append("login_id", loginId)
        }
        json(request)
    }.body()

    /**
     * The same body as getItems, but on the path without me; the request's userId names whose
     * public attributes to read.
     */
    override suspend fun getPublicItems(token: String, request: ItemsQueryRequest): List<Item> =
        client.post { path("attributes/users/get"); auth(token); json(request) }.body()

    override suspend fun addFriend(token: String, userId: String) {
        // PUT with no body adds the relationship that removeFriend deletes.
        client.put { path("users/me/relationships/" + userId.encodeURLPathPart()); auth(token) }
    }

    /**
     * No user token is sent here.
     */
    override suspend fun loginWithProviderToken(clientId: Int, request: ProviderTokenRequest): LoginResponse =
        client.post { path("oauth2/social/login_with_token", "client_id" to clientId); json(request) }.body()

    override suspend fun getAuthLinkUrl(token: String, providerName: String, clientId: Int, redirectUri: String): LinkResponse =
        client.get {
            // client_id and redirect_uri are both query parameters here, whereas getLinkUrl hands
            // redirectUri to its configurer.
            path("users/me/social_providers/" + providerName.encodeURLPathPart() + "/auth_url", "client_id" to clientId, "redirect_uri" to redirectUri)
            auth(token)
        }.body()
}
