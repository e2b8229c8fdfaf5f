/*
 * Maps the rows of the users, elteNixUuid and events tables to data classes. Each columns list
 * names the columns to select and their types. init reads a selected row back by casting each
 * value to the SqlValue subtype that its column was declared with. User.params gives the values
 * for insert and update.
 */
package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.ColumnType
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter
import com.eltenix.analytics.internal.storage.sqlite.SelectRecords
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

/**
 * The one row of the users table.
 */
internal data class User(val userId: String?, val level: Int, val tracking: Boolean) : DbModel {
    /**
     * The names and SqlValue types match columns, so a row written with these values reads back
     * through init.
     */
    fun params() = listOf(
        EventParam("userId", SqlValue.StringOrNull(userId)),
        EventParam("level", SqlValue.Int(level)),
        EventParam("tracking", SqlValue.Boolean(tracking))
    )

    companion object {
        // Each type must match the cast in init; a mismatch makes init throw ClassCastException.
        val columns = listOf(
            SelectParameter("userId", ColumnType.StringOrNull),
            SelectParameter("level", ColumnType.Int),
            SelectParameter("tracking", ColumnType.Boolean)
        )

        // userId is read as StringOrNull because the user row is first stored without an id.
        fun init(row: SelectRecords) = User(
            (row.getEventValue("userId") as SqlValue.StringOrNull).string,
            (row.getEventValue("level") as SqlValue.Int).anInt,
            (row.getEventValue("tracking") as SqlValue.Boolean).aBoolean
        )
    }
}

/**
 * The device id made on the first start.
 */
internal data class ElteNixUuid(val uuid: String) : DbModel {
    companion object {
        val columns = listOf(SelectParameter("uuid", ColumnType.String))

        /**
         * uuid is never null; it is stored as a plain String.
         */
        fun init(row: SelectRecords) = ElteNixUuid((row.getEventValue("uuid") as SqlValue.String).string)
    }
}

/**
 * A stored event waiting to be sent: its code and its values as JSON.
 */
internal data class EventObject(val id: Long, val code: String, val json: String) : DbModel {
    companion object {
        /**
         * id is selected so that sendBufferedEvents can delete the rows up to the last one it
         * sent.
         */
        val columns = listOf(
            SelectParameter("id", ColumnType.Long),
            SelectParameter("code", ColumnType.String),
            SelectParameter("json", ColumnType.String)
        )

        /**
         * json holds the event values as text and is parsed again when a batch is built.
         */
        fun init(row: SelectRecords) = EventObject(
            (row.getEventValue("id") as SqlValue.Long).aLong,
            (row.getEventValue("code") as SqlValue.String).string,
            (row.getEventValue("json") as SqlValue.String).string
        )
    }
}
