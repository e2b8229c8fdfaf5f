/*
 * Exercises the sign-in API client end to end against a local stub server under Robolectric. One
 * companion server is shared by every test, and ApiConfig is pointed at it once before the class
 * runs. Helpers register a user, sign in with a password and exchange the code from the returned
 * login URL for an access token, so most tests start from a fresh user token. Each test then
 * writes through the API and reads the result back through the same API.
 */
package app.login

import app.login.error.ApiException
import app.login.request.*
import app.login.response.*
import entity.common.Attribute
import io.ktor.client.plugins.ServerResponseException
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.*
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.SignInServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    companion object {
        /**
         * Shared by the whole class, so users created in one test remain for the next. Each test
         * therefore registers its own name, because a repeated name is refused as taken.
         */
        private val server = SignInServer()

        @JvmStatic
        @BeforeClass
        fun configure() = ApiConfig.configure(mapOf("X-Game" to "security"), mapOf("engine" to "robolectric"), "localhost:${server.port}")

        @JvmStatic
        @AfterClass
        fun close() = server.close()
    }

    /**
     * Reconfiguring changes the requests made through this same api object, as the first test
     * shows.
     */
    private val api = ApiConfig.api

    private fun code(loginUrl: String) = Regex("code=([^&]+)").find(loginUrl)!!.groupValues[1]

    /**
     * Exchanges the code with grant type authorization_code and client id 1.
     */
    private suspend fun token(login: LoginResponse) =
        api.authenticateWithToken(TokenRequest("authorization_code", 1, code(login.loginUrl))).accessToken

    private suspend fun password(name: String, password: String) =
        api.loginWithPassword("login", 1, "code", "app://auth", "s", "offline", PasswordLoginRequest(name, password))

    private suspend fun newUser(name: String): String {
        // Registers with the fixed password "secret", so the password sign-in right after it
        // succeeds.
        api.registerUser("login", 1, "code", "app://auth", "s", null, RegisterRequest(name, "secret", "$name@mail.test"))
        return token(password(name, "secret"))
    }

    @Test
    fun configureSetsHostHeadersAndParametersOfLaterRequests(): Unit = runBlocking {
        val token = newUser("ada")
        api.getUserDetails(token)
        val first = server.lastExchange!!
        assertEquals("/api/users/me", first.requestURI.path)
        assertEquals("engine=robolectric", first.requestURI.rawQuery)
        assertEquals("security", first.requestHeaders.getFirst("X-Game"))
        // With no default parameters the query disappears entirely, so rawQuery becomes null
        // rather than empty.
        ApiConfig.configure(mapOf("X-Game" to "other"), emptyMap(), "localhost:${server.port}")
        api.getUserDetails(token)
        assertEquals(null, server.lastExchange!!.requestURI.rawQuery)
        assertEquals("other", server.lastExchange!!.requestHeaders.getFirst("X-Game"))
        // Restores the class-wide settings so later tests keep the original header and query.
        configure()
    }

    @Test
    fun eachWayOfSigningInGivesAUsableToken(): Unit = runBlocking {
        newUser("ann")
        val login = password("ann", "secret")
        // The login URL carries the code and echoes back the state "s" that was passed in.
        assertTrue(login.loginUrl.startsWith("app://auth?code=") && login.loginUrl.endsWith("&state=s"))
        assertEquals("ann", api.getUserDetails(token(login)).username)
        val social = token(api.loginWithSocial("login", 1, "code", "app://auth", "s", "offline", SocialLoginRequest("google", "g-1")))
        assertEquals(listOf(LinkedAccount("google", "g-1")), api.getLinkedAccounts(social))
        val byProvider = token(api.loginWithProviderToken(1, ProviderTokenRequest("google", "g-1")))
        // Signing in through the social route and through the provider-token route with the same
        // provider identity leads to the same user id.
        assertEquals(api.getUserDetails(social).id, api.getUserDetails(byProvider).id)
        val device = token(api.loginWithDevice(1, DeviceLoginRequest("Pixel", "d-1")))
        assertEquals("Pixel", api.getDevices(device).single().device)
        val url = api.getSocialLoginUrl("google", null, 1, "code", "app://auth", "offline").url
        // The URL is also passed as the failure message, so a mismatch prints it.
        assertTrue(url, url.contains("/oauth2/social/google/login_url?client_id=1&"))
        assertTrue(api.getAuthUrl("login", 1, "code", "app://auth", "s", "offline").url.contains("login_id=login"))
    }

    @Test
    fun sentCodesSignInAndConfirmOperations(): Unit = runBlocking {
        val email = api.startAuthByEmail("login", 1, "code", "app://auth", "s", EmailAuthStartRequest(null, "bea@mail.test", false))
        // The stub records each sent code keyed by its destination, which lets the test read the
        // code a user would receive.
        val code = server.sent["bea@mail.test"]!!
        assertFalse(api.checkCode("login", email.operationId, "wrong").valid)
        assertTrue(api.checkCode("login", email.operationId, code).valid)
        val token = token(api.loginWithCode("login", 1, "code", "app://auth", "s", "offline", CodeRequest(code, email.operationId)))
        assertEquals("bea@mail.test", api.getUserEmail(token).email)
        val phone = api.startAuthByPhone("login", 1, "code", "app://auth", "s", PhoneAuthStartRequest(null, "+100", false))
        // A phone operation stays unconfirmed until confirmCode succeeds with the sent code.
        assertFalse(api.checkConfirmation(token, phone.operationId).confirmed)
        api.confirmCode(token, phone.operationId, CodeRequest(server.sent["+100"]!!))
        assertTrue(api.checkConfirmation(token, phone.operationId).confirmed)
    }

    @Test
    fun accountResetsAndChangesItsPassword(): Unit = runBlocking {
        val token = newUser("cid")
        api.requestPasswordReset(1, "login", "app://reset", "en", PasswordResetRequest("cid"))
        assertTrue("cid" in server.sent)
        api.changePassword(token, "login", null, PasswordChangeRequest("secret", "better"))
        assertTrue(password("cid", "better").loginUrl.contains("code="))
        // Registering a name that already exists fails with an ApiException carrying the server's
        // description.
        val taken = assertThrows(ApiException::class.java) { runBlocking { newUser("cid") } }
        assertEquals("Username cid is taken", taken.error.description)
    }

    @Test
    fun ownProfileReadsBackWhatIsWritten(): Unit = runBlocking {
        val token = newUser("dan")
        api.updateUserDetails(token, UserDetailsUpdateRequest("Danny", GenderResponse.PREFER_NOT_TO_ANSWER))
        // A real temporary file is uploaded, and the stored picture path is expected to end with
        // its generated name.
        val picture = File.createTempFile("face", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val uploaded = api.uploadPicture(token, picture).picture
        assertTrue(uploaded.endsWith(picture.name))
        val details = api.getUserDetails(token)
        assertEquals(listOf("Danny", GenderResponse.PREFER_NOT_TO_ANSWER, uploaded), listOf(details.nickname, details.gender, details.picture))
        // The public profile holds only the id, the nickname and the picture.
        assertEquals(UserPublicInfoResponse(details.id, "Danny", uploaded), api.getProfile(token))
        api.updateEmail(token, EmailUpdateRequest("new@mail.test"))
        assertEquals("new@mail.test", api.getUserEmail(token).email)
        api.updatePhone(token, PhoneUpdateRequest("+200"))
        assertEquals("+200", api.getUserPhone(token).phoneNumber)
        api.deletePhone(token, "+200")
        assertEquals(null, api.getUserPhone(token).phoneNumber)
    }

    @Test
    fun attributesAreWrittenReadAndSharedWhenPublic(): Unit = runBlocking {
        val eve = newUser("eve")
        val rank = Attribute("rank", "gold", "public")
        val pin = Attribute("pin", "1234", "private")
        api.updateAttributes(eve, AttributesUpdateRequest(listOf(rank, pin), null, emptyList()))
        // Passing a list of keys returns only those attributes.
        assertEquals(listOf(pin), api.getItems(eve, ItemsQueryRequest(listOf("pin"))))
        // A second user querying by the first user's id sees only the attribute marked public.
        assertEquals(listOf(rank), api.getPublicItems(newUser("fay"), ItemsQueryRequest(userId = api.getUserDetails(eve).id)))
        // The third argument lists keys to remove, so rank is deleted and only pin remains.
        api.updateAttributes(eve, AttributesUpdateRequest(emptyList(), null, listOf("rank")))
        assertEquals(listOf(pin), api.getItems(eve, ItemsQueryRequest()))
    }

    @Test
    fun friendsAreAddedFoundAndRemoved(): Unit = runBlocking {
        val gus = newUser("gus")
        val hal = newUser("hal")
        val halId = api.getUserDetails(hal).id
        api.addFriend(gus, halId)
        assertEquals(listOf(halId), api.getFriends(gus, "friends", 0, 10).users.map { it.userId })
        // In this stub the upper-case query "HA" still matches hal.
        assertEquals(listOf(halId), api.searchUsers(gus, "HA", "friends").users.map { it.userId })
        assertEquals(halId, api.getUserPublicInfo(gus, halId).userId)
        api.removeFriend(gus, halId)
        assertEquals(0, api.getFriends(gus, "friends", 0, 10).total)
        assertEquals(0, api.searchUsers(gus, "hal", "friends").total)
        api.linkAccount(gus, "fb", AccountLinkRequest("fb-gus"))
        api.linkAccount(hal, "fb", AccountLinkRequest("fb-hal"))
        // Both users linked the same provider, so the first user's social friend list holds the
        // second user's account together with that user's id.
        assertEquals(listOf(SocialFriend("fb-hal", "fb", halId)), api.getSocialFriends(gus, "fb", 0, 10, true).data)
        // With no provider and the last flag false, the single entry comes back without a user id.
        assertEquals(null, api.getSocialFriends(gus, null, 0, 10, false).data.single().userId)
    }

    @Test
    fun accountsAreLinkedAndUnlinked(): Unit = runBlocking {
        val ivy = newUser("ivy")
        assertEquals(LinkedAccount("steam", "s-1"), api.linkAccount(ivy, "steam", AccountLinkRequest("s-1")))
        assertTrue(api.getLinkUrl(ivy, "steam", 1, "app://linked").url.contains("login_url=app"))
        assertTrue(api.getAuthLinkUrl(ivy, "steam", 1, "app://linked").url.contains("/steam/auth_url?client_id=1"))
        val other = api.loginWithDevice(1, DeviceLoginRequest("Tablet", "d-9"))
        assertTrue(api.linkWithCode(1, ivy, CodeLinkRequest(code(other.loginUrl))).url.contains("code="))
        // Linking with the device sign-in's code adds an entry whose provider is "account".
        assertEquals(listOf("steam", "account"), api.getLinkedAccounts(ivy).map { it.provider })
        api.unlinkAccount(ivy, "steam")
        assertEquals(listOf("account"), api.getLinkedAccounts(ivy).map { it.provider })
    }

    @Test
    fun devicesAreDeletedAndLogoutEndsTheToken(): Unit = runBlocking {
        val token = token(api.loginWithDevice(1, DeviceLoginRequest("Phone", "d-2")))
        api.deleteDevice(token, api.getDevices(token).single().id)
        // Deleting the only device empties the list, and the token keeps working until logout.
        assertEquals(emptyList<DeviceInfo>(), api.getDevices(token))
        api.logout(token)
        // After logout the token is refused with "Invalid token".
        val ended = assertThrows(ApiException::class.java) { runBlocking { api.getDevices(token) } }
        assertEquals("Invalid token", ended.error.description)
    }

    @Test
    fun clientErrorsBecomeApiExceptionAndServerErrorsKeepKtorsException() {
        // An invalid sign-in becomes an ApiException carrying the server's description.
        val wrong = assertThrows(ApiException::class.java) { runBlocking { password("nobody", "x") } }
        assertEquals("Invalid username or password", wrong.error.description)
        // down makes the stub fail requests, and finally resets it so the shared server stays
        // usable for later tests.
        server.down = true
        try {
            assertThrows(ServerResponseException::class.java) { runBlocking { password("nobody", "x") } }
        } finally {
            server.down = false
        }
    }
}
