/*
 * Both classes keep a selected row as is: init passes the row to the constructor, which exposes it
 * as row.
 */
package com.eltenix.analytics.internal.domain.events.correncyPayment

import com.eltenix.analytics.internal.domain.RowModel
import com.eltenix.analytics.internal.storage.sqlite.SelectRecords

internal class PaymentMark(row: SelectRecords) : RowModel(row) {
    companion object {
        fun init(row: SelectRecords) = PaymentMark(row)
    }
}

internal class SubscriptionInfo(row: SelectRecords) : RowModel(row) {
    companion object {
        fun init(row: SelectRecords) = SubscriptionInfo(row)
    }
}
