package app.network.endpoints

import r9.i0_2
import r9.k0_2

/**
 * Holds no state, so this one shared object serves every request.
 */
internal object UserPhoneUrlConfigurer : (i0_2, i0_2) -> Unit {

    override fun invoke(
        url: i0_2,
        @Suppress("UNUSED_VARIABLE") it: i0_2
    ) {
        k0_2.i(url, "users/me/phone")
    }
}
