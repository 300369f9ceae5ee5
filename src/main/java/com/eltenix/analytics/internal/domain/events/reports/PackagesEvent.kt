/*
 * Represents a stored report event that carries a list of package descriptions. Its JSON payload
 * is rebuilt from packages on each read, while the database row holds userId, packagesJson and
 * uuid as produced by toList. updateData merges incoming column values into that list and copies
 * the results back into the fields, so toList and updateData must agree on column names and
 * SqlValue types.
 */
package com.eltenix.analytics.internal.domain.events.reports

import com.eltenix.analytics.internal.backend.Identifiers
import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.domain.events.Event
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.containsName
import com.eltenix.analytics.internal.storage.sqlite.IntegerType
import com.eltenix.analytics.internal.storage.sqlite.JsonType
import com.eltenix.analytics.internal.storage.sqlite.NullableTextColumn
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter
import com.eltenix.analytics.internal.storage.sqlite.SqlValue
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

internal class PackagesEvent(
    override var idKey: Long = -1L,
    var userId: Long = -1L,
    var packagesJson: String? = null,
    val packages: List<PackageInfo>,
    var uuid: String = UUID.randomUUID().toString(),
) : DbModel(), Event {

    var label: String? = null
    var identifiers: Identifiers? = null

    override val code: String get() = ""

    /**
     * Built from packages, not from packagesJson: two packages give {"packages":[{...},{...}]},
     * and changing packagesJson leaves this output unchanged.
     */
    override val json: String get() = JSONObject().apply {
        accumulate("packages", JSONArray().apply {
            packages.forEach { put(it.toJson()) }
        })
    }.toString()

    companion object {
        fun buildColumns(): List<SelectParameter> = listOf(
            SelectParameter("_id", IntegerType),
            SelectParameter("userId", IntegerType),
            SelectParameter("packagesJson", NullableTextColumn),
            SelectParameter("uuid", JsonType),
        )
    }

    /**
     * The column list includes _id, but toList does not, so the row id is not among the values
     * this model writes.
     */
    override fun getModelColumnsTypes(): List<SelectParameter> = buildColumns()

    override fun toList(): List<EventParam> = listOf(
        EventParam("userId", SqlValue.SqlLong(userId)),
        EventParam("packagesJson", SqlValue.SqlStringOrNull(packagesJson)),
        EventParam("uuid", SqlValue.SqlString(uuid)),
    )

    /**
     * A param replaces a current value only when its name matches and its value differs, and names
     * missing from toList are ignored. The casts below throw ClassCastException when a matched
     * param carries another SqlValue subtype, such as a SqlString for userId.
     */
    override fun updateData(eventParams: List<EventParam>) {
        // Apply changed values to the current params, then read them back into the fields.
        val list = this.toList()
        eventParams.forEach { param ->
            list.firstOrNull {
                it.name == param.name && it.value != param.value
            }?.apply {
                value = param.value
            }
        }

        list.containsName("userId")?.apply {
            userId = (value as SqlValue.SqlLong).aLong
        }

        list.containsName("packagesJson")?.apply {
            packagesJson = (value as SqlValue.SqlStringOrNull).string
        }

        list.containsName("uuid")?.apply {
            uuid = (value as SqlValue.SqlString).string
        }

    }
}
