/*
 * Converts a list of EventParam into the two forms Android's SQLite calls take: a String array of
 * positional query arguments, and ContentValues keyed by parameter name. Both functions walk the
 * list in order and branch on the SqlValue subtype of each value. Both are deprecated at HIDDEN
 * level, so Kotlin source cannot call them.
 */
package com.eltenix.analytics.internal.storage.sqlite

import android.content.ContentValues

import com.eltenix.analytics.internal.storage.EventParam

@Deprecated("Superseded by the same function in SQLiteExtentions.kt", level = DeprecationLevel.HIDDEN)
internal fun List<EventParam>.toStringArray(): Array<out String> {
    return ArrayList<String>().apply {
        // Booleans become "1" or "0". The array keeps the list's order, because positional ?
        // placeholders bind by index.
        for (param in this@toStringArray) when (param.value) {
            is SqlValue.Int -> add(param.value.anInt.toString())
            is SqlValue.Long -> add(param.value.aLong.toString())
            is SqlValue.Double -> add(param.value.aDouble.toString())
            is SqlValue.Boolean -> if (param.value.aBoolean) add("1") else add("0")
            is SqlValue.String -> add(param.value.string)

            is SqlValue.IntOrNull -> add(param.value.anInt.toString())
            is SqlValue.LongOrNull -> add(param.value.aLong.toString())
            is SqlValue.DoubleOrNull -> add(param.value.aDouble.toString())
            is SqlValue.StringOrNull -> add(param.value.string.toString())
        }

    }.toTypedArray()
}

@Deprecated("Superseded by the same function in SQLiteExtentions.kt", level = DeprecationLevel.HIDDEN)
internal fun ContentValues.addValues(params: List<EventParam>): ContentValues = apply {
    // Each parameter name becomes a column key, so a repeated name keeps only the last value put.
    // Nullable variants pass their value to put unchanged.
    for (param in params) when (param.value) {
        is SqlValue.Int -> put(param.name, param.value.anInt)
        is SqlValue.Long -> put(param.name, param.value.aLong)
        is SqlValue.Double -> put(param.name, param.value.aDouble)
        is SqlValue.Boolean -> put(param.name, param.value.aBoolean)
        is SqlValue.String -> put(param.name, param.value.string)

        is SqlValue.IntOrNull -> put(param.name, param.value.anInt)
        is SqlValue.LongOrNull -> put(param.name, param.value.aLong)
        is SqlValue.DoubleOrNull -> put(param.name, param.value.aDouble)
        is SqlValue.StringOrNull -> put(param.name, param.value.string)

    }
}
