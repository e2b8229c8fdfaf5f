package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.sqlite.SelectRecords

/**
 * A row that SelectRecords.modelCast turns into a model.
 */
internal interface DbModel

/**
 * A model that the analytics logic doesn't store: it keeps only the row that init is given.
 */
internal abstract class RowModel(val row: SelectRecords) : DbModel

internal class Project(row: SelectRecords) : RowModel(row) {
    companion object {
        fun init(row: SelectRecords) = Project(row)
    }
}

internal class SdkTools(row: SelectRecords) : RowModel(row) {
    companion object {
        fun init(row: SelectRecords) = SdkTools(row)
    }
}

internal class DeviceIdentifiers(row: SelectRecords) : RowModel(row) {
    companion object {
        fun init(row: SelectRecords) = DeviceIdentifiers(row)
    }
}
