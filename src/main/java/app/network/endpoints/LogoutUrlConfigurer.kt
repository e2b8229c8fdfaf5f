package app.network.endpoints

import r9.i0_2
import r9.k0_2

internal class LogoutUrlConfigurer(
    private val sessions: String
) : (i0_2, i0_2) -> Unit {

    override fun invoke(
        url: i0_2,
        @Suppress("UNUSED_VARIABLE") it: i0_2
    ) {
        k0_2.i(url, "oauth2/logout")
        // sessions is one string value, added without splitting or checks.
        url.k().f("sessions", sessions)
    }
}
