package com.eltenix.analytics.internal.storage

import com.eltenix.analytics.internal.storage.sqlite.SqlValue

/**
 * One named value: a column to write, a where-argument, or a column read back.
 */
internal data class EventParam(val name: String, val value: SqlValue)
