/*
 * Maps DbModel objects to rows of one SQLite table. A throwaway model from create gives the column
 * list, and the table is made the first time any method opens the database. Writes turn the model
 * into ContentValues, while update and delete find the row by the model's idKey, so the model must
 * come from insert or a query.
 */
package com.eltenix.analytics.internal.storage.sqlite

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam

/**
 * One table of [DbModel] rows. The table is created on first use with an _id key and the columns
 * the model lists; rows are written with putParams and read back with ParamSqlUtils, in _id order.
 */
internal class DbTable<T : DbModel>(
    private val db: SqlDatabase,
    private val name: String,
    private val create: () -> T
) {
    /**
     * Read once at construction; a column added to the model later is not added to a table that
     * already exists, since the create statement is skipped then.
     */
    private val columns: List<SelectParameter> = create().getModelColumnsTypes()

    private val database: SQLiteDatabase by lazy {
        db.writableDatabase.apply {
            // _id is left out of the model columns because the statement already declares it as
            // the key. Example: columns a of IntColumn and b of JsonType give (_id INTEGER PRIMARY
            // KEY AUTOINCREMENT, a INTEGER, b TEXT).
            val definitions = columns.filter { it.columnName != ID }
                .joinToString("") { ", ${it.columnName} ${sqlType(it.columnType)}" }
            execSQL("CREATE TABLE IF NOT EXISTS $name ($ID INTEGER PRIMARY KEY AUTOINCREMENT$definitions)")
        }
    }

    /**
     * Writes a new row and sets the model's idKey to its _id.
     */
    fun insert(model: T): Long {
        // SQLiteDatabase.insert returns -1 when the row cannot be written, and that value then
        // becomes idKey.
        model.idKey = database.insert(name, null, ContentValues().putParams(model.toList()))
        return model.idKey
    }

    fun update(model: T) {
        database.update(name, ContentValues().putParams(model.toList()), "$ID=?", arrayOf(model.idKey.toString()))
    }

    fun delete(model: T) {
        database.delete(name, "$ID=?", arrayOf(model.idKey.toString()))
    }

    fun deleteWhere(params: List<EventParam>, op: SqlOperator = SqlOperator.Equal) {
        val (selection, args) = selection(params, op)
        database.delete(name, selection, args)
    }

    fun deleteAll() {
        database.delete(name, null, null)
    }

    fun selectAll(): List<T> = query(null, null)

    fun select(params: List<EventParam>, op: SqlOperator = SqlOperator.Equal): List<T> {
        val (selection, args) = selection(params, op)
        return query(selection, args)
    }

    private fun selection(params: List<EventParam>, op: SqlOperator): Pair<String, Array<String?>> {
        val builder = StringBuilder()
        val args = mutableListOf<String?>()
        params.forEach { ParamSqlUtils.helper.appendSelectionClause(it, builder, args, op) }
        return builder.toString() to args.toTypedArray()
    }

    private fun query(selection: String?, args: Array<String?>?): List<T> {
        val result = mutableListOf<T>()
        database.query(name, null, selection, args, null, null, ID).use { cursor ->
            while (cursor.moveToNext()) {
                val model = create()
                model.updateData(ParamSqlUtils.helper.readParams(cursor, columns))
                // Set after updateData so that idKey matches the row's _id.
                model.idKey = cursor.getLong(cursor.getColumnIndexOrThrow(ID))
                result.add(model)
            }
        }
        return result
    }

    private fun sqlType(type: ColumnType): String = when (type) {
        IntColumn, IntegerType, BooleanColumn, NullableLongColumn -> "INTEGER"
        JsonType, NullableTextColumn -> "TEXT"
    }

    private companion object {
        const val ID = "_id"
    }
}
