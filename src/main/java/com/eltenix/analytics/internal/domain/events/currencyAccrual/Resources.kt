/*
 * Wraps currency and level rows unchanged: each init only passes the row to the constructor, which
 * exposes it as row.
 */
package com.eltenix.analytics.internal.domain.events.currencyAccrual

import com.eltenix.analytics.internal.domain.RowModel
import com.eltenix.analytics.internal.storage.sqlite.SelectRecords

internal class CurrencyAccrualResource(row: SelectRecords) : RowModel(row) {
    companion object {
        fun init(row: SelectRecords) = CurrencyAccrualResource(row)
    }
}

internal class LevelResource(row: SelectRecords) : RowModel(row) {
    companion object {
        fun init(row: SelectRecords) = LevelResource(row)
    }
}
