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
    val helper = ParamSqlHelper()

    class ParamSqlHelper {
        fun appendSelectionClause(
            param: EventParam,
            selectionBuilder: StringBuilder,
            selectionArgsList: MutableList<String?>,
            removerPattern: SqlOperator,
        ) {
            // Every branch that appends a clause also adds exactly one argument, keeping the
            // placeholders and selectionArgsList in step.
            when (val it = param.value) {
                is SqlInt -> appendEqualsClause(param, selectionBuilder, selectionArgsList, removerPattern)
                is SqlLong -> appendEqualsClause(param, selectionBuilder, selectionArgsList, removerPattern)
                is SqlDouble -> appendEqualsClause(param, selectionBuilder, selectionArgsList, removerPattern)
                is SqlBoolean -> {
                    // Clauses are joined with "and"; the first clause gets no leading joiner.
                    if (selectionBuilder.isNotEmpty()) {
                        selectionBuilder.append(" and ")
                    }
                    selectionBuilder.append("${param.name}${removerPattern.sql}")
                    // Booleans are compared as 1 or 0, matching how readParams decodes them.
                    selectionArgsList.add(if (it.aBoolean) "1" else "0")
                }

                is SqlStringOrNull -> {
                    if (selectionBuilder.isNotEmpty()) {
                        selectionBuilder.append(" and ")
                    }
                    // Only the first string param becomes a LIKE clause; once "LIKE" appears
                    // anywhere in the builder, later strings use removerPattern. For example, a
                    // name then a type give "name LIKE ? and type=?" when removerPattern.sql is
                    // "=?".
                    if (!selectionBuilder.contains("LIKE")) {
                        selectionBuilder.append("${param.name} LIKE ?")
                    } else {
                        selectionBuilder.append("${param.name}${removerPattern.sql}")
                    }
                    // A null string is added as a null argument.
                    selectionArgsList.add(it.string)
                }

                is SqlString -> {
                    if (selectionBuilder.isNotEmpty()) {
                        selectionBuilder.append(" and ")
                    }
                    if (!selectionBuilder.contains("LIKE")) {
                        selectionBuilder.append("${param.name} LIKE ?")
                    } else {
                        selectionBuilder.append("${param.name}${removerPattern.sql}")
                    }
                    selectionArgsList.add(it.string)
                }

                is SqlDoubleOrNull -> {}
                is SqlIntOrNull -> {}
                is SqlLongOrNull -> {}
            }
        }

        fun appendEqualsClause(
            param: EventParam,
            selectionBuilder: StringBuilder,
            selectionArgsList: MutableList<String?>,
            removerClause: SqlOperator,
        ) {
            if (selectionBuilder.isNotEmpty()) {
                selectionBuilder.append(" and ")
            }
            selectionBuilder.append("${param.name}${removerClause.sql}")
            // Only the three numeric variants add an argument; any other value would leave the
            // placeholder without one.
            when (val it = param.value) {
                is SqlInt -> selectionArgsList.add(it.anInt.toString())
                is SqlLong -> selectionArgsList.add(it.aLong.toString())
                is SqlDouble -> selectionArgsList.add(it.aDouble.toString())
                else -> {}
            }
        }

        // Output order follows columns, one EventParam per column.
        fun readParams(cursor: Cursor, columns: List<SelectParameter>): List<EventParam> {
            val result = mutableListOf<EventParam>()
            columns.forEach { sp ->
                val columnValue = when (sp.columnType) {
                    is IntColumn -> EventParam(sp.columnName, SqlInt(cursor.getInt(cursor.getColumnIndex(sp.columnName))))
                    is IntegerType -> EventParam(sp.columnName, SqlLong(cursor.getLong(cursor.getColumnIndex(sp.columnName))))
                    is BooleanColumn -> EventParam(sp.columnName, SqlBoolean(cursor.getInt(cursor.getColumnIndex(sp.columnName)) == 1))
                    is JsonType -> EventParam(sp.columnName, SqlString(cursor.getString(cursor.getColumnIndex(sp.columnName))))
                    is NullableLongColumn -> {
                        val columnIndex = cursor.getColumnIndex(sp.columnName)
                        // The isNull check keeps SQL NULL as null instead of the 0 that getLong
                        // would return.
                        EventParam(sp.columnName, SqlLongOrNull(if (!cursor.isNull(columnIndex)) cursor.getLong(columnIndex) else null))
                    }
                    is NullableTextColumn -> {
                        val columnIndex = cursor.getColumnIndex(sp.columnName)
                        EventParam(sp.columnName, SqlStringOrNull(if (!cursor.isNull(columnIndex)) cursor.getString(columnIndex) else null))
                    }
                }
                result.add(columnValue)
            }
            return result
        }
    }
}
