/*
 * init wraps the given row unchanged and exposes it as row, without reading any column.
 */
package com.eltenix.analytics.internal.domain.events.reports

import com.eltenix.analytics.internal.domain.RowModel
import com.eltenix.analytics.internal.storage.sqlite.SelectRecords

internal class Report(row: SelectRecords) : RowModel(row) {
    companion object {
        fun init(row: SelectRecords) = Report(row)
    }
}
