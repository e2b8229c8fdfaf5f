/*
 * Pairs a column name with its ColumnType.
 */
package com.eltenix.analytics.internal.storage.sqlite

internal data class SelectParameter(val columnName: String, val columnType: ColumnType)
