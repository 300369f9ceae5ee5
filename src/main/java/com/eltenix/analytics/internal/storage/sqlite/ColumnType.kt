package com.eltenix.analytics.internal.storage.sqlite

/**
 * How a column is read back by ParamSqlUtils.readParams.
 */
sealed class ColumnType

/**
 * Each type maps to a SQL type in DbTable.sqlType. That when is exhaustive, so a new type must be
 * added there.
 */
object IntColumn : ColumnType()
object IntegerType : ColumnType()
object BooleanColumn : ColumnType()
object JsonType : ColumnType()
object NullableLongColumn : ColumnType()
object NullableTextColumn : ColumnType()
