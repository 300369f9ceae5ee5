/*
 * Names a column and the ColumnType that decides how readParams reads it.
 */
package com.eltenix.analytics.internal.storage.sqlite

data class SelectParameter(val columnName: String, val columnType: ColumnType)
