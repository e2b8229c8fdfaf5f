package app.network.endpoints

import r9.b_2
import r9.i0_2
import r9.k0_2

internal class PhoneNumberUrlConfigurer(
    private val phone: String
) : (i0_2, i0_2) -> Unit {

    override fun invoke(
        url: i0_2,
        @Suppress("UNUSED_VARIABLE") it: i0_2
    ) {

        // The phone value goes through b_2.q rather than being joined raw.
        k0_2.i(
            url,
            "users/me/phone/" + b_2.q(phone)
        )
    }
}
