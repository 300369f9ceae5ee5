/*
 * Holds one user's property card as a database row. toList turns the fields into named SQL values,
 * updateData merges incoming named values back into the fields, and Schema.getColumns lists the
 * columns a select reads. Properties are stored by serialising the properties map, not the json
 * field. Reading a json value back rebuilds properties through toMapParams; apart from the
 * constructor, only updateData writes json. equals and hashCode are written out over every field,
 * including idKey.
 */
package com.eltenix.analytics.internal.domain.events.people

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.containsName
import com.eltenix.analytics.internal.storage.sqlite.BooleanColumn
import com.eltenix.analytics.internal.storage.sqlite.IntegerType
import com.eltenix.analytics.internal.storage.sqlite.JsonType
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter
import com.eltenix.analytics.internal.storage.sqlite.SqlValue
import org.json.JSONArray

/**
 * Card with user properties and information.
 * [idKey] identifier
 * [userId] id of the user to whom the card is attached
 * [json] json representation of the card
 * [properties] user properties (propertyName, value)
 * [changedKeys] keys of changed properties
 * [updated] flag that the card has been updated
 * [cleared] marker that on this card the profile has been cleared
 */
data class PeopleCard(
    override var idKey: Long = -1L,
    var userId: Long = -1L,
    var json: String = "",
    var properties: Map<String, PeopleParameter> = LinkedHashMap(),
    var changedKeys: List<String> = ArrayList(),
    var updated: Boolean = false,
    var cleared: Boolean = false
) : DbModel() {

    override fun getModelColumnsTypes(): List<SelectParameter> = getColumns()

    /**
     * idKey is not included, so the _id column is never written from here. changedKeys becomes a
     * JSON array string, for example ["name","age"].
     */
    override fun toList(): List<EventParam> {
        return listOf(
            EventParam("userId", SqlValue.SqlLong(userId)),
            EventParam("json", SqlValue.SqlString(properties.toJson())),
            EventParam("changedKeys", SqlValue.SqlString(JSONArray().apply {
                changedKeys.forEach { put(it) }
            }.toString())),
            EventParam("updated", SqlValue.SqlBoolean(updated)),
            EventParam("cleared", SqlValue.SqlBoolean(cleared))
        )
    }

    /**
     * Starts from the card's current values and overwrites only those whose name matches an
     * incoming param, then reads all five back. So a list holding just updated=true changes
     * updated and leaves userId, properties and the rest as they were. Each incoming value must be
     * the same SqlValue subtype as the field it replaces, or the casts below throw
     * ClassCastException. Incoming names that match no field are ignored.
     */
    override fun updateData(eventParams: List<EventParam>) {
        val cardParams = toList()
        eventParams.forEach { eParam ->
            cardParams.forEach { cParam ->
                if (cParam.name == eParam.name && cParam.value != eParam.value) {
                    cParam.value = eParam.value
                }
            }
        }
        cardParams.containsName("userId")?.let {
            userId = (it.value as SqlValue.SqlLong).aLong
        }
        cardParams.containsName("json")?.let {
            json = (it.value as SqlValue.SqlString).string
            // properties is rebuilt from the json text on every call, even when json did not
            // change.
            properties = toMapParams(json)
        }
        cardParams.containsName("changedKeys")?.let {
            val keys = JSONArray((it.value as SqlValue.SqlString).string)
            changedKeys = List(keys.length()) { i -> keys.getString(i) }
        }
        cardParams.containsName("updated")?.let {
            updated = (it.value as SqlValue.SqlBoolean).aBoolean
        }
        cardParams.containsName("cleared")?.let {
            cleared = (it.value as SqlValue.SqlBoolean).aBoolean
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PeopleCard) return false
        if (idKey != other.idKey) return false
        if (userId != other.userId) return false
        if (json != other.json) return false
        if (properties != other.properties) return false
        if (changedKeys != other.changedKeys) return false
        if (updated != other.updated) return false
        if (cleared != other.cleared) return false
        return true
    }

    /**
     * Every field is mutable and included, so a card changed while held in a hash-based set or map
     * can no longer be found there.
     */
    override fun hashCode(): Int {
        var result = idKey.hashCode()
        result = 31 * result + userId.hashCode()
        result = 31 * result + json.hashCode()
        result = 31 * result + properties.hashCode()
        result = 31 * result + changedKeys.hashCode()
        result = 31 * result + (if (updated) 1 else 0)
        result = 31 * result + (if (cleared) 1 else 0)
        return result
    }

    companion object Schema {
        fun getColumns(): List<SelectParameter> {
            return listOf(
                SelectParameter("_id", IntegerType),
                SelectParameter("userId", IntegerType),
                SelectParameter("json", JsonType),
                SelectParameter("changedKeys", JsonType),
                SelectParameter("updated", BooleanColumn),
                SelectParameter("cleared", BooleanColumn)
            )
        }
    }

}
