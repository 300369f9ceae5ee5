package com.eltenix.analytics.internal.storage

import com.eltenix.analytics.internal.storage.sqlite.SqlValue

/**
 * One named column value of a row.
 */
data class EventParam(val name: String, var value: SqlValue)

/**
 * The first param with this name, or null.
 */
fun List<EventParam>.containsName(name: String): EventParam? = firstOrNull { it.name == name }
