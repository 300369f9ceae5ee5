/*
 * Builds the WHERE part of a SQLite query from event params and reads rows back into params.
 * appendSelectionClause extends a caller-owned StringBuilder and argument list together, putting "
 * and " before every clause after the first. Each clause normally adds one argument, so the caller
 * passes both to the query once all params are appended. readParams walks the requested columns in
 * order and converts each cursor value to the SqlValue subtype that matches the column's type.
 */
package com.eltenix.analytics.internal.storage.sqlite

import android.database.Cursor
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlBoolean
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlDouble
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlDoubleOrNull
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlInt
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlIntOrNull
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlLong
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlLongOrNull
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlString
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlStringOrNull

object ParamSqlUtils {
    /**
     * Shared instance; ParamSqlHelper has no fields, so concurrent callers only share their own
     * builders and lists.
     */
    val helper = ParamSqlHelper()

    class ParamSqlHelper {
        fun appendSelectionClause(
            param: EventParam,
            selectionBuilder: StringBuilder,
            selectionArgsList: MutableList<String?>,
            operator: SqlOperator,
        ) {
            // Int, Long and Double params delegate to appendEqualsClause. Nullable Int, Long and
            // Double params add neither text nor an argument, so they drop out of the filter.
            when (val value = param.value) {
                is SqlInt -> appendEqualsClause(param, selectionBuilder, selectionArgsList, operator)
                is SqlLong -> appendEqualsClause(param, selectionBuilder, selectionArgsList, operator)
                is SqlDouble -> appendEqualsClause(param, selectionBuilder, selectionArgsList, operator)
                is SqlBoolean -> {
                    if (selectionBuilder.isNotEmpty()) {
                        selectionBuilder.append(" and ")
                    }
                    selectionBuilder.append("${param.name}${operator.sql}")
                    // Booleans bind as "1" or "0", matching readParams, which reads only a stored
                    // 1 as true.
                    selectionArgsList.add(if (value.aBoolean) "1" else "0")
                }

                is SqlStringOrNull -> {
                    if (selectionBuilder.isNotEmpty()) {
                        selectionBuilder.append(" and ")
                    }
                    // Only the first string param becomes a LIKE clause; once "LIKE" appears
                    // anywhere in the builder, later strings use operator. For example, a
                    // name then a type give "name LIKE ? and type=?" when operator.sql is
                    // "=?".
                    if (!selectionBuilder.contains("LIKE")) {
                        selectionBuilder.append("${param.name} LIKE ?")
                    } else {
                        selectionBuilder.append("${param.name}${operator.sql}")
                    }
                    // The string is bound as given, with no % wildcards added, so LIKE matches the
                    // whole value. Under SQLite's default rules, that match ignores case for ASCII
                    // letters. A null string from this variant is added as a null argument.
                    selectionArgsList.add(value.string)
                }

                is SqlString -> {
                    if (selectionBuilder.isNotEmpty()) {
                        selectionBuilder.append(" and ")
                    }
                    // Same rule as the nullable branch. The contains check scans all the builder
                    // text, so "LIKE" put there by the caller, or inside a column name, also
                    // switches later strings to operator.
                    if (!selectionBuilder.contains("LIKE")) {
                        selectionBuilder.append("${param.name} LIKE ?")
                    } else {
                        selectionBuilder.append("${param.name}${operator.sql}")
                    }
                    selectionArgsList.add(value.string)
                }

                is SqlDoubleOrNull -> {}
                is SqlIntOrNull -> {}
                is SqlLongOrNull -> {}
            }
        }

        // Writes the name followed by operator.sql and adds no placeholder of its own, so the ?
        // has to come from operator.sql.
        fun appendEqualsClause(
            param: EventParam,
            selectionBuilder: StringBuilder,
            selectionArgsList: MutableList<String?>,
            operator: SqlOperator,
        ) {
            if (selectionBuilder.isNotEmpty()) {
                selectionBuilder.append(" and ")
            }
            selectionBuilder.append("${param.name}${operator.sql}")
            // Numbers bind as their decimal text; for example, SqlInt(7) adds "7" and
            // SqlDouble(2.5) adds "2.5".
            when (val value = param.value) {
                is SqlInt -> selectionArgsList.add(value.anInt.toString())
                is SqlLong -> selectionArgsList.add(value.aLong.toString())
                is SqlDouble -> selectionArgsList.add(value.aDouble.toString())
                else -> {}
            }
        }

        // Returns one param per entry in columns, in the same order, each named by its column name
        // and read from the cursor's current row.
        fun readParams(cursor: Cursor, columns: List<SelectParameter>): List<EventParam> {
            val result = mutableListOf<EventParam>()
            columns.forEach { column ->
                val columnValue = when (column.columnType) {
                    is IntColumn -> EventParam(column.columnName, SqlInt(cursor.getInt(cursor.getColumnIndex(column.columnName))))
                    is IntegerType -> EventParam(column.columnName, SqlLong(cursor.getLong(cursor.getColumnIndex(column.columnName))))
                    is BooleanColumn -> EventParam(column.columnName, SqlBoolean(cursor.getInt(cursor.getColumnIndex(column.columnName)) == 1))
                    is JsonType -> EventParam(column.columnName, SqlString(cursor.getString(cursor.getColumnIndex(column.columnName))))
                    is NullableLongColumn -> {
                        val columnIndex = cursor.getColumnIndex(column.columnName)
                        // isNull is checked first because getLong would return 0 for a SQL NULL;
                        // this way NULL stays a null value.
                        EventParam(column.columnName, SqlLongOrNull(if (!cursor.isNull(columnIndex)) cursor.getLong(columnIndex) else null))
                    }
                    is NullableTextColumn -> {
                        val columnIndex = cursor.getColumnIndex(column.columnName)
                        // Same NULL check as above, so a NULL text column becomes
                        // SqlStringOrNull(null) rather than a read of the column.
                        EventParam(column.columnName, SqlStringOrNull(if (!cursor.isNull(columnIndex)) cursor.getString(columnIndex) else null))
                    }
                }
                result.add(columnValue)
            }
            return result
        }
    }
}
