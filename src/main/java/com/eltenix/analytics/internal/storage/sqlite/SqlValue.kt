/*
 * Tagged value types for SQL data: each subtype wraps one Kotlin value, and the OrNull variants
 * accept null so that a SQL NULL can be carried. Writers and readers branch on the subtype to
 * choose the ContentValues put, the bound argument text or the cursor getter.
 */
package com.eltenix.analytics.internal.storage.sqlite

// String forms use the short type names (Int, Long, String, ...).
sealed class SqlValue() {
    data class SqlInt(val anInt: Int) : SqlValue() {
        override fun toString(): String = "Int(anInt=$anInt)"
    }
    data class SqlLong(val aLong: Long) : SqlValue() {
        override fun toString(): String = "Long(aLong=$aLong)"
    }
    /**
     * aDouble is a var, so it can change after creation, and equals and hashCode then change with
     * it. The same applies to SqlIntOrNull and SqlDoubleOrNull.
     */
    data class SqlDouble(var aDouble: Double) : SqlValue() {
        override fun toString(): String = "Double(aDouble=$aDouble)"
    }
    data class SqlBoolean(val aBoolean: Boolean) : SqlValue() {
        override fun toString(): String = "Boolean(aBoolean=$aBoolean)"
    }
    data class SqlString(val string: String) : SqlValue() {
        override fun toString(): String = "String(string=$string)"
    }
    data class SqlIntOrNull(var anInt: Int?) : SqlValue() {
        override fun toString(): String = "IntOrNull(anInt=$anInt)"
    }
    data class SqlLongOrNull(val aLong: Long?) : SqlValue() {
        override fun toString(): String = "LongOrNull(aLong=$aLong)"
    }
    data class SqlDoubleOrNull(var aDouble: Double?) : SqlValue() {
        override fun toString(): String = "DoubleOrNull(aDouble=$aDouble)"
    }
    data class SqlStringOrNull(val string: String?) : SqlValue() {
        override fun toString(): String = "StringOrNull(string=$string)"
    }
}
