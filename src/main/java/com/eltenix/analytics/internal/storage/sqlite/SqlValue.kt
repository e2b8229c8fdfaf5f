package com.eltenix.analytics.internal.storage.sqlite

/**
 * A value as SQLite keeps it; the …OrNull kinds may hold null.
 */
internal sealed class SqlValue {
    data class Boolean(val aBoolean: kotlin.Boolean) : SqlValue()
    data class Double(val aDouble: kotlin.Double) : SqlValue()
    data class Int(val anInt: kotlin.Int) : SqlValue()
    data class Long(val aLong: kotlin.Long) : SqlValue()
    data class String(val string: kotlin.String) : SqlValue()
    data class DoubleOrNull(val aDouble: kotlin.Double?) : SqlValue()
    data class IntOrNull(val anInt: kotlin.Int?) : SqlValue()
    data class LongOrNull(val aLong: kotlin.Long?) : SqlValue()
    data class StringOrNull(val string: kotlin.String?) : SqlValue()
}

/**
 * The SqlValue kind that a column is read as.
 */
internal enum class ColumnType { Boolean, Double, Int, Long, String, DoubleOrNull, IntOrNull, LongOrNull, StringOrNull }
