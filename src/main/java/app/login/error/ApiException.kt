package app.login.error

import app.login.response.Error

/**
 * A 4xx answer of the sign-in server, carrying the server's error description.
 */
class ApiException(val error: Error, cause: Throwable) : Exception(error.description, cause)
