/*
 * Stores one level resource as a database row. Columns are declared in getModelColumnsTypes,
 * written by toList and read back by updateData. type is kept as the Int value of ResourceType,
 * not as its name.
 */
package com.eltenix.analytics.internal.domain.events.currencyAccrual

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.containsName
import com.eltenix.analytics.internal.storage.sqlite.IntColumn
import com.eltenix.analytics.internal.storage.sqlite.IntegerType
import com.eltenix.analytics.internal.storage.sqlite.JsonType
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

/**
 * A resource earned, bought or spent on the current level, summed into the next level-up event.
 * [userId] the row id of the user it belongs to
 */
internal class LevelResource(
    override var idKey: Long = -1L,
    var userId: Long = -1L,
    var type: ResourceType = ResourceType.Earned,
    var name: String = "",
    var amount: Long = 0L
) : DbModel() {

    /**
     * type is an IntColumn holding ResourceType.value.
     */
    override fun getModelColumnsTypes(): List<SelectParameter> = listOf(
        SelectParameter("_id", IntegerType),
        SelectParameter("userId", IntegerType),
        SelectParameter("type", IntColumn),
        SelectParameter("name", JsonType),
        SelectParameter("amount", IntegerType)
    )

    override fun toList(): List<EventParam> = listOf(
        EventParam("userId", SqlValue.SqlLong(userId)),
        EventParam("type", SqlValue.SqlInt(type.value)),
        EventParam("name", SqlValue.SqlString(name)),
        EventParam("amount", SqlValue.SqlLong(amount))
    )

    /**
     * Fields whose names are absent keep their values, and _id is not read here. The casts expect
     * the SqlValue kinds that toList writes.
     */
    override fun updateData(eventParams: List<EventParam>) {
        eventParams.containsName("userId")?.let { userId = (it.value as SqlValue.SqlLong).aLong }
        // The stored int maps back by value: 0 is Earned, 1 is Bought and 2 is Spent. first throws
        // NoSuchElementException for any other number.
        eventParams.containsName("type")?.let { param ->
            type = ResourceType.values().first { it.value == (param.value as SqlValue.SqlInt).anInt }
        }
        eventParams.containsName("name")?.let { name = (it.value as SqlValue.SqlString).string }
        eventParams.containsName("amount")?.let { amount = (it.value as SqlValue.SqlLong).aLong }
    }
}
