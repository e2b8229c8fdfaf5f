/*
 * Turns lists of EventParam into the two shapes SQLite calls take: values keyed by column name in
 * ContentValues, and a plain array of strings. Both functions pick the conversion by checking
 * which SqlValue subtype each param's value is.
 */
package com.eltenix.analytics.internal.storage.sqlite

import android.content.ContentValues
import com.eltenix.analytics.internal.storage.EventParam

/**
 * Stores each param under its name, using the put overload that matches its value type. It changes
 * and returns the same receiver, so calls can be chained. ContentValues keeps one value per key,
 * so if a name repeats, the later param replaces the earlier one.
 */
internal fun ContentValues.addValues(params: List<EventParam>) : ContentValues {
    return this.apply {
        for (param in params) {
            when (val paramValue = param.value) {
                is SqlValue.Boolean -> put(param.name, paramValue.aBoolean)
                is SqlValue.Double -> put(param.name, paramValue.aDouble)
                is SqlValue.Int -> put(param.name, paramValue.anInt)
                is SqlValue.Long -> put(param.name, paramValue.aLong)
                is SqlValue.String -> put(param.name, paramValue.string)
                is SqlValue.DoubleOrNull -> put(param.name, paramValue.aDouble)
                is SqlValue.IntOrNull -> put(param.name, paramValue.anInt)
                is SqlValue.LongOrNull -> put(param.name, paramValue.aLong)
                is SqlValue.StringOrNull -> put(param.name, paramValue.string)
            }
        }
    }
}

/**
 * Builds one string per param, in list order, so position n in the array matches the nth param.
 * For example, Int 42 becomes "42", Double 1.5 becomes "1.5", and Boolean true becomes "1".
 */
internal fun List<EventParam>.toStringArray(): Array<String> {
    val array = arrayListOf<String>()
    for (item in this) {
        when (val paramValue = item.value) {
            // SQLite keeps booleans as 1/0
            is SqlValue.Boolean -> if (paramValue.aBoolean) array.add("1") else array.add("0")
            is SqlValue.Double -> array.add(paramValue.aDouble.toString())
            is SqlValue.Int -> array.add(paramValue.anInt.toString())
            is SqlValue.Long -> array.add(paramValue.aLong.toString())
            is SqlValue.String ->  array.add(paramValue.string)
            is SqlValue.DoubleOrNull -> array.add(paramValue.aDouble.toString())
            is SqlValue.IntOrNull -> array.add(paramValue.anInt.toString())
            is SqlValue.LongOrNull -> array.add(paramValue.aLong.toString())
            is SqlValue.StringOrNull ->  array.add("${paramValue.string}")
        }
    }
    return array.toTypedArray()
}
