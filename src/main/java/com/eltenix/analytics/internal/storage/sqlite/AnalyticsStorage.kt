/*
 * Keeps the analytics data in one SQLite database with three tables and offers generic insert,
 * update, delete and select calls. Their values arrive as EventParam lists. Writes turn the params
 * into ContentValues and the where-arguments into a string array through helpers defined
 * elsewhere. Reads map each row back to SqlValue by the ColumnType the caller asks for per column.
 */
package com.eltenix.analytics.internal.storage.sqlite

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.eltenix.analytics.internal.storage.EventParam

/**
 * The analytics store: the events waiting to be sent, the user and the device's uuid. Values always
 * go in as parameters.
 */
internal class AnalyticsStorage(context: Context) : SQLiteOpenHelper(context, "eltenix_analytics.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, code TEXT NOT NULL, json TEXT NOT NULL)")
        db.execSQL("CREATE TABLE users (userId TEXT, level INTEGER NOT NULL, tracking INTEGER NOT NULL)")
        db.execSQL("CREATE TABLE elteNixUuid (uuid TEXT NOT NULL)")
    }

    /**
     * At schema version 1, SQLiteOpenHelper has no reason to call this, and raising the version
     * without adding steps here leaves the existing tables as they are.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    fun insert(table: String, params: List<EventParam>) =
        writableDatabase.insert(table, null, ContentValues().addValues(params))

    fun update(table: String, params: List<EventParam>, where: String?, args: List<EventParam>) =
        writableDatabase.update(table, ContentValues().addValues(params), where, args.toStringArray())

    fun delete(table: String, where: String?, args: List<EventParam>) =
        writableDatabase.delete(table, where, args.toStringArray())

    /**
     * Each row becomes one SelectRecords whose params follow the order of columns, and cursor
     * index i lines up because the projection is built from the same list. No matching rows gives
     * an empty list.
     */
    fun select(table: String, columns: List<SelectParameter>, where: String? = null, args: List<EventParam> = emptyList()) =
        readableDatabase.query(table, columns.map { it.columnName }.toTypedArray(), where, args.toStringArray(), null, null, null)
            .use { cursor ->
                generateSequence {
                    // generateSequence ends at the first null, so reading stops when moveToNext
                    // reports no more rows, and use closes the cursor only after toList has
                    // drained it.
                    if (!cursor.moveToNext()) null
                    else SelectRecords(columns.mapIndexed { i, column -> EventParam(column.columnName, cursor.read(i, column.columnType)) })
                }.toList()
            }

    private fun Cursor.read(i: Int, type: ColumnType): SqlValue = when (type) {
        // Any non-zero integer reads as true, so a stored 2 gives true.
        ColumnType.Boolean -> SqlValue.Boolean(getInt(i) != 0)
        ColumnType.Double -> SqlValue.Double(getDouble(i))
        ColumnType.Int -> SqlValue.Int(getInt(i))
        ColumnType.Long -> SqlValue.Long(getLong(i))
        ColumnType.String -> SqlValue.String(getString(i))
        // isNull is checked first, so a NULL cell yields null rather than whatever getDouble would
        // return for it.
        ColumnType.DoubleOrNull -> SqlValue.DoubleOrNull(if (isNull(i)) null else getDouble(i))
        ColumnType.IntOrNull -> SqlValue.IntOrNull(if (isNull(i)) null else getInt(i))
        ColumnType.LongOrNull -> SqlValue.LongOrNull(if (isNull(i)) null else getLong(i))
        ColumnType.StringOrNull -> SqlValue.StringOrNull(getString(i))
    }
}
