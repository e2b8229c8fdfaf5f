/*
 * Tests AnalyticsStorage against the SQLite database that Robolectric provides, and
 * SelectRecords.modelCast. The first test writes nine values of different SqlValue kinds into a
 * hand-made table, reads them back with a filtered select, then deletes them. The second test
 * checks which model type each name maps to.
 */
package com.eltenix.analytics

import com.eltenix.analytics.internal.domain.events.abTests.AbTestsExperiment
import com.eltenix.analytics.internal.domain.events.abTests.AbTestsExperimentState
import com.eltenix.analytics.internal.domain.events.abTests.AbTestsProject
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.AnalyticsStorage
import com.eltenix.analytics.internal.storage.sqlite.ColumnType
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter
import com.eltenix.analytics.internal.storage.sqlite.SelectRecords
import com.eltenix.analytics.internal.storage.sqlite.SqlValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StorageTest {
    @Test
    fun eachKindRoundTripsThroughTheStore() {
        val storage = AnalyticsStorage(RuntimeEnvironment.getApplication())
        // The table is made here rather than by the storage's own schema, with one column per
        // value kind. The Boolean goes into an INTEGER column, so the test also checks that it
        // reads back as SqlValue.Boolean.
        storage.writableDatabase.execSQL("CREATE TABLE kinds (b INTEGER, d REAL, i INTEGER, l INTEGER, s TEXT, dn REAL, ino INTEGER, ln INTEGER, sn TEXT)")
        val row = listOf(
            EventParam("b", SqlValue.Boolean(false)), EventParam("d", SqlValue.Double(1.5)), EventParam("i", SqlValue.Int(7)),
            EventParam("l", SqlValue.Long(1L shl 40)), EventParam("s", SqlValue.String("x")), EventParam("dn", SqlValue.DoubleOrNull(null)),
            EventParam("ino", SqlValue.IntOrNull(3)), EventParam("ln", SqlValue.LongOrNull(null)), EventParam("sn", SqlValue.StringOrNull(null))
        )
        storage.insert("kinds", row)
        // Each column's type is looked up by the simple class name of its SqlValue. This only
        // works while ColumnType has an entry named exactly like each SqlValue class used here,
        // for example IntOrNull.
        val columns = row.map { SelectParameter(it.name, ColumnType.valueOf(it.value::class.simpleName!!)) }
        // The filter binds false, 1.5 and 1L shl 40 = 1099511627776, which is past the Int range,
        // so the Long has to be bound whole. Exactly one record equal to the input row must come
        // back, so the null columns must return as their OrNull kinds holding null.
        assertEquals(listOf(SelectRecords(row)), storage.select("kinds", columns, "b = ? AND d = ? AND l = ?", listOf(row[0], row[1], row[3])))
        // The delete matches on the text "x" and the nullable int 3. The select with no where
        // clause then has to find the table empty.
        storage.delete("kinds", "s = ? AND ino = ?", listOf(row[4], row[6]))
        assertEquals(emptyList<SelectRecords>(), storage.select("kinds", columns))
    }

    @Test
    fun modelCastTakesTheFirstListedPrefixAndThrowsForUnknownNames() {
        // Empty records are enough, since only the type of the cast result is checked.
        val records = SelectRecords(emptyList())
        // The three names all begin with "abTest", so these asserts pin that each one maps to its
        // own model type and not to the shortest match.
        assertTrue(records.modelCast("abTest") is AbTestsProject)
        assertTrue(records.modelCast("abTestExperiments") is AbTestsExperiment)
        assertTrue(records.modelCast("abTestExperimentsState") is AbTestsExperimentState)
        // A name with no mapping throws UnsupportedOperationException instead of returning a
        // default model.
        assertThrows(UnsupportedOperationException::class.java) { records.modelCast("sessions") }
    }
}
