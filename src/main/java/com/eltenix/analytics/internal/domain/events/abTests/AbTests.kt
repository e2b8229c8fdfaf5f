/*
 * Wraps rows of A/B test data without reading them: each init hands the selected row, unchanged,
 * to the constructor.
 */
package com.eltenix.analytics.internal.domain.events.abTests

import com.eltenix.analytics.internal.domain.RowModel
import com.eltenix.analytics.internal.storage.sqlite.SelectRecords

/**
 * Exposes the row as given.
 */
internal class AbTestsProject(row: SelectRecords) : RowModel(row) {
    companion object {
        fun init(row: SelectRecords) = AbTestsProject(row)
    }
}

internal class AbTestsExperiment(row: SelectRecords) : RowModel(row) {
    companion object {
        fun init(row: SelectRecords) = AbTestsExperiment(row)
    }
}

internal class AbTestsExperimentState(row: SelectRecords) : RowModel(row) {
    companion object {
        fun init(row: SelectRecords) = AbTestsExperimentState(row)
    }
}
