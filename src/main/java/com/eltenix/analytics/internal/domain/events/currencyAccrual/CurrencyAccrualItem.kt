/*
 * Maps a pending currency accrual to and from a database row. getModelColumnsTypes declares the
 * columns that are read, toList gives the values that are written, and updateData fills the fields
 * from the parameters read back. idKey defaults to -1 and is the row's _id.
 */
package com.eltenix.analytics.internal.domain.events.currencyAccrual

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.containsName
import com.eltenix.analytics.internal.storage.sqlite.IntegerType
import com.eltenix.analytics.internal.storage.sqlite.JsonType
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

/**
 * One currency accrual waiting for the next accrual event.
 * [userId] the row id of the user it belongs to
 * [currencyType] the accrual type name ("earned" or "bought")
 * [time] when it was added, in milliseconds
 */
internal class CurrencyAccrualItem(
    override var idKey: Long = -1L,
    var userId: Long = -1L,
    var currencyType: String = "",
    var currencyName: String = "",
    var amount: Long = 0L,
    var source: String = "",
    var time: Long = 0L
) : DbModel() {

    /**
     * _id comes first and maps to idKey. The text fields use JsonType and the numbers use
     * IntegerType.
     */
    override fun getModelColumnsTypes(): List<SelectParameter> = listOf(
        SelectParameter("_id", IntegerType),
        SelectParameter("userId", IntegerType),
        SelectParameter("currencyType", JsonType),
        SelectParameter("currencyName", JsonType),
        SelectParameter("amount", IntegerType),
        SelectParameter("source", JsonType),
        SelectParameter("time", IntegerType)
    )

    /**
     * _id is left out of the written values, which carry the six other columns in the same order
     * as above.
     */
    override fun toList(): List<EventParam> = listOf(
        EventParam("userId", SqlValue.SqlLong(userId)),
        EventParam("currencyType", SqlValue.SqlString(currencyType)),
        EventParam("currencyName", SqlValue.SqlString(currencyName)),
        EventParam("amount", SqlValue.SqlLong(amount)),
        EventParam("source", SqlValue.SqlString(source)),
        EventParam("time", SqlValue.SqlLong(time))
    )

    /**
     * Only names found in the list are set; a missing name keeps the field's current value, and
     * _id is not read here.
     */
    override fun updateData(eventParams: List<EventParam>) {
        // Each cast expects the SqlValue kind that toList writes for that name; any other kind
        // throws ClassCastException.
        eventParams.containsName("userId")?.let { userId = (it.value as SqlValue.SqlLong).aLong }
        eventParams.containsName("currencyType")?.let { currencyType = (it.value as SqlValue.SqlString).string }
        eventParams.containsName("currencyName")?.let { currencyName = (it.value as SqlValue.SqlString).string }
        eventParams.containsName("amount")?.let { amount = (it.value as SqlValue.SqlLong).aLong }
        eventParams.containsName("source")?.let { source = (it.value as SqlValue.SqlString).string }
        eventParams.containsName("time")?.let { time = (it.value as SqlValue.SqlLong).aLong }
    }
}
