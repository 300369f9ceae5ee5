/*
 * Maps one user row to and from SQL values. toList writes twelve named columns, leaving out _id,
 * and getModelColumnsTypes lists the same twelve plus _id for reading. updateData copies back only
 * the names that are present and leaves every other field as it was. The column names have to
 * match across all three methods, and tutorialSteps travels as the text of a JSON array.
 */
package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.containsName
import com.eltenix.analytics.internal.storage.sqlite.BooleanColumn
import com.eltenix.analytics.internal.storage.sqlite.IntColumn
import com.eltenix.analytics.internal.storage.sqlite.IntegerType
import com.eltenix.analytics.internal.storage.sqlite.JsonType
import com.eltenix.analytics.internal.storage.sqlite.NullableLongColumn
import com.eltenix.analytics.internal.storage.sqlite.NullableTextColumn
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter
import com.eltenix.analytics.internal.storage.sqlite.SqlValue
import org.json.JSONArray

/**
 * A user of the app, one row each; the default user has a null [userId].
 * [sessionId] the last session the user was in (its start time), null before the first one
 * [eltenixId], [crossPlatformEltenixId], [eltenixIdTimestamp] the ids that identification gave
 * [previousUserId] the id before replaceUserId, sent until the backend has identified the new one
 * [tutorialSteps] the tutorial steps already sent
 * [balanceSent] the current balance is already sent in this session
 * [location] JSON of the started progression, null when none is started
 * [resourceAggregation] level resources are collected for the current level
 */
class User(
    override var idKey: Long = -1L,
    var userId: String? = null,
    var sessionId: Long? = null,
    var level: Int = 1,
    var active: Boolean = false,
    var eltenixId: Long? = null,
    var crossPlatformEltenixId: Long? = null,
    var eltenixIdTimestamp: Long? = null,
    var previousUserId: String? = null,
    var tutorialSteps: List<Int> = emptyList(),
    var balanceSent: Boolean = false,
    var location: String? = null,
    var resourceAggregation: Boolean = true
) : DbModel() {

    /**
     * A column added here must also be added to toList and updateData under the same name.
     * updateData sets no field from _id.
     */
    override fun getModelColumnsTypes(): List<SelectParameter> = listOf(
        SelectParameter("_id", IntegerType),
        SelectParameter("userId", NullableTextColumn),
        SelectParameter("sessionId", NullableLongColumn),
        SelectParameter("level", IntColumn),
        SelectParameter("active", BooleanColumn),
        SelectParameter("eltenixId", NullableLongColumn),
        SelectParameter("crossPlatformEltenixId", NullableLongColumn),
        SelectParameter("eltenixIdTimestamp", NullableLongColumn),
        SelectParameter("previousUserId", NullableTextColumn),
        SelectParameter("tutorialSteps", JsonType),
        SelectParameter("balanceSent", BooleanColumn),
        SelectParameter("location", NullableTextColumn),
        SelectParameter("resourceAggregation", BooleanColumn)
    )

    /**
     * Without _id, a write never sets the key column. The nullable fields go through the OrNull
     * wrappers, while tutorialSteps is always non-null text: listOf(1, 3) is written as "[1,3]"
     * and an empty list as "[]".
     */
    override fun toList(): List<EventParam> = listOf(
        EventParam("userId", SqlValue.SqlStringOrNull(userId)),
        EventParam("sessionId", SqlValue.SqlLongOrNull(sessionId)),
        EventParam("level", SqlValue.SqlInt(level)),
        EventParam("active", SqlValue.SqlBoolean(active)),
        EventParam("eltenixId", SqlValue.SqlLongOrNull(eltenixId)),
        EventParam("crossPlatformEltenixId", SqlValue.SqlLongOrNull(crossPlatformEltenixId)),
        EventParam("eltenixIdTimestamp", SqlValue.SqlLongOrNull(eltenixIdTimestamp)),
        EventParam("previousUserId", SqlValue.SqlStringOrNull(previousUserId)),
        EventParam("tutorialSteps", SqlValue.SqlString(JSONArray(tutorialSteps).toString())),
        EventParam("balanceSent", SqlValue.SqlBoolean(balanceSent)),
        EventParam("location", SqlValue.SqlStringOrNull(location)),
        EventParam("resourceAggregation", SqlValue.SqlBoolean(resourceAggregation))
    )

    /**
     * Each cast expects the wrapper type that the matching toList entry writes, and a different
     * wrapper throws ClassCastException. Reading a partial list, such as only userId, updates that
     * field alone.
     */
    override fun updateData(eventParams: List<EventParam>) {
        eventParams.containsName("userId")?.let { userId = (it.value as SqlValue.SqlStringOrNull).string }
        eventParams.containsName("sessionId")?.let { sessionId = (it.value as SqlValue.SqlLongOrNull).aLong }
        eventParams.containsName("level")?.let { level = (it.value as SqlValue.SqlInt).anInt }
        eventParams.containsName("active")?.let { active = (it.value as SqlValue.SqlBoolean).aBoolean }
        eventParams.containsName("eltenixId")?.let { eltenixId = (it.value as SqlValue.SqlLongOrNull).aLong }
        eventParams.containsName("crossPlatformEltenixId")?.let { crossPlatformEltenixId = (it.value as SqlValue.SqlLongOrNull).aLong }
        eventParams.containsName("eltenixIdTimestamp")?.let { eltenixIdTimestamp = (it.value as SqlValue.SqlLongOrNull).aLong }
        eventParams.containsName("previousUserId")?.let { previousUserId = (it.value as SqlValue.SqlStringOrNull).string }
        // Reverses the encoding in toList: "[1,3]" becomes listOf(1, 3). Text that is not a JSON
        // array throws JSONException, and a non-integer element makes getInt throw.
        eventParams.containsName("tutorialSteps")?.let {
            val steps = JSONArray((it.value as SqlValue.SqlString).string)
            tutorialSteps = List(steps.length()) { index -> steps.getInt(index) }
        }
        eventParams.containsName("balanceSent")?.let { balanceSent = (it.value as SqlValue.SqlBoolean).aBoolean }
        eventParams.containsName("location")?.let { location = (it.value as SqlValue.SqlStringOrNull).string }
        eventParams.containsName("resourceAggregation")?.let { resourceAggregation = (it.value as SqlValue.SqlBoolean).aBoolean }
    }
}
