package com.eltenix.analytics.internal.storage.sqlite

// String forms use the short type names (Int, Long, String, ...).
sealed class SqlValue() {
    data class SqlInt(val anInt: kotlin.Int) : SqlValue() {
        override fun toString(): kotlin.String = "Int(anInt=$anInt)"
    }
    data class SqlLong(val aLong: kotlin.Long) : SqlValue() {
        override fun toString(): kotlin.String = "Long(aLong=$aLong)"
    }
    /**
     * aDouble is var, so equals and hashCode change if it is reassigned after the value is put in
     * a hash-based collection.
     */
    data class SqlDouble(var aDouble: kotlin.Double) : SqlValue() {
        override fun toString(): kotlin.String = "Double(aDouble=$aDouble)"
    }
    data class SqlBoolean(val aBoolean: kotlin.Boolean) : SqlValue() {
        override fun toString(): kotlin.String = "Boolean(aBoolean=$aBoolean)"
    }
    data class SqlString(val string: kotlin.String) : SqlValue() {
        override fun toString(): kotlin.String = "String(string=$string)"
    }
    data class SqlIntOrNull(var anInt: kotlin.Int?) : SqlValue() {
        override fun toString(): kotlin.String = "IntOrNull(anInt=$anInt)"
    }
    data class SqlLongOrNull(val aLong: kotlin.Long?) : SqlValue() {
        override fun toString(): kotlin.String = "LongOrNull(aLong=$aLong)"
    }
    data class SqlDoubleOrNull(var aDouble: kotlin.Double?) : SqlValue() {
        override fun toString(): kotlin.String = "DoubleOrNull(aDouble=$aDouble)"
    }
    data class SqlStringOrNull(val string: kotlin.String?) : SqlValue() {
        override fun toString(): kotlin.String = "StringOrNull(string=$string)"
    }
}
