package com.eltenix.analytics.internal.backend.repository.api

/**
 * Where the analytics requests go: TEST_CUSTOM_URL when set, else BASE_URL; through the HTTP proxy
 * TEST_PROXY_URL when that is set.
 */
internal object API {
    const val BASE_URL = "https://analytics.eltenix.example/"

    @Volatile
    var TEST_CUSTOM_URL: String? = null

    @Volatile
    var TEST_PROXY_URL: String? = null
}
