package app.network.endpoints

import io.ktor.http.ParametersBuilder
import io.ktor.util.StringValuesBuilder
import r9.i0_2

internal fun i0_2.k(): ParametersBuilder = parameters

internal fun StringValuesBuilder.f(name: String, value: String) = append(name, value)
