package com.eltenix.analytics.internal.storage.sqlite

/**
 * The comparison appended after a column name in a selection clause, with its placeholder.
 */
enum class SqlOperator(val sql: String) {
    /**
     * The value is always bound as an argument and never put into the SQL text.
     */
    Equal("=?")
}
