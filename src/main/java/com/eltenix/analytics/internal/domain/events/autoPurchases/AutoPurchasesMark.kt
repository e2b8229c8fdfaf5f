/*
 * init wraps the selected row unchanged; nothing in the class reads its columns.
 */
package com.eltenix.analytics.internal.domain.events.autoPurchases

import com.eltenix.analytics.internal.domain.RowModel
import com.eltenix.analytics.internal.storage.sqlite.SelectRecords

internal class AutoPurchasesMark(row: SelectRecords) : RowModel(row) {
    companion object {
        fun init(row: SelectRecords) = AutoPurchasesMark(row)
    }
}
