package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter

/**
 * A row of a table: [toList] gives the columns to write (without _id), [getModelColumnsTypes]
 * the columns to read, and [updateData] loads the values read back.
 */
abstract class DbModel {
    /**
     * Holds the _id column, which toList leaves out.
     */
    abstract var idKey: Long

    abstract fun getModelColumnsTypes(): List<SelectParameter>

    abstract fun toList(): List<EventParam>

    abstract fun updateData(eventParams: List<EventParam>)
}
