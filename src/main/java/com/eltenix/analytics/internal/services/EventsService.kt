/*
 * Keeps analytics events as rows of the events table, each holding the event's code, its JSON text
 * and the row id of the user it belongs to. Adding checks the tracking flag and the config's
 * exclusions, stores the record, and then passes the parsed event to the event controller's
 * provider. Packing reads one user's rows, hands their JSON to the caller and then deletes exactly
 * the rows it handed over. EventRecord maps itself to and from table columns for DbTable.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.Event
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.managers.IEventController
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.containsName
import com.eltenix.analytics.internal.storage.sqlite.IntegerType
import com.eltenix.analytics.internal.storage.sqlite.JsonType
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter
import com.eltenix.analytics.internal.storage.sqlite.SqlDatabase
import com.eltenix.analytics.internal.storage.sqlite.DbTable
import com.eltenix.analytics.internal.storage.sqlite.SqlValue
import com.eltenix.analytics.internal.validator.Validator
import org.json.JSONObject

/**
 * A stored event: its code and JSON, for the user with row id [userId].
 */
internal class EventRecord(
    override var idKey: Long = -1L,
    var userId: Long = -1L,
    var code: String = "",
    var json: String = ""
) : DbModel() {
    /**
     * Columns read back from a row; _id is the row key and is never written by toList.
     */
    override fun getModelColumnsTypes(): List<SelectParameter> = listOf(
        SelectParameter("_id", IntegerType),
        SelectParameter("userId", IntegerType),
        SelectParameter("code", JsonType),
        SelectParameter("json", JsonType)
    )

    /**
     * Values written on insert or update; idKey is not among them.
     */
    override fun toList(): List<EventParam> = listOf(
        EventParam("userId", SqlValue.SqlLong(userId)),
        EventParam("code", SqlValue.SqlString(code)),
        EventParam("json", SqlValue.SqlString(json))
    )

    /**
     * Only the names present in the list are applied, and each cast expects the value type that
     * toList writes for that name.
     */
    override fun updateData(eventParams: List<EventParam>) {
        eventParams.containsName("userId")?.let { userId = (it.value as SqlValue.SqlLong).aLong }
        eventParams.containsName("code")?.let { code = (it.value as SqlValue.SqlString).string }
        eventParams.containsName("json")?.let { json = (it.value as SqlValue.SqlString).string }
    }
}

/**
 * Events in the "events" table. An event is dropped while tracking is off or when the config
 * excludes its code (or, for a named event, its name).
 */
internal class EventsService(
    db: SqlDatabase,
    private val userService: IUserService,
    private val projectService: IProjectService,
    private val eventController: IEventController
) : IEventsService {
    private val events = DbTable(db, "events") { EventRecord() }

    override fun addEvent(event: Event, user: User?) {
        // With tracking off the event is dropped before parsing, so nothing is stored and the
        // provider is not called.
        if (!projectService.getTrackingAvailable()) return
        val json = event.json
        // JSONObject throws if the text is not a JSON object, and this happens before anything is
        // stored.
        val jsonObject = JSONObject(json)
        // An empty or missing name counts as no name, so only the code is checked.
        if (Validator.isExcluded(event.code, jsonObject.optString("name").takeIf { it.isNotEmpty() })) {
            Logger.debug("The event [${event.code}] is excluded by the config")
            return
        }
        // A null user stores the event for the user active at this moment.
        val owner = user ?: userService.activeUser
        events.insert(EventRecord(userId = owner.idKey, code = event.code, json = json))
        Logger.debug("Event added: $event")
        // The provider sees only events that passed both checks and were stored.
        eventController.eventProvider?.invoke(EventObject(event.code, jsonObject))
    }

    override fun packEvents(user: User, pack: (List<String>) -> Unit) {
        // Only this user's rows are read, so other users' events wait for their own pack.
        val stored = events.select(listOf(EventParam("userId", SqlValue.SqlLong(user.idKey))))
        if (stored.isEmpty()) return
        // The rows are deleted only after pack returns. If pack throws, they stay stored and are
        // packed again next time.
        pack(stored.map { it.json })
        // Only the selected rows are deleted, so events added while pack ran are kept for the next
        // call.
        stored.forEach { events.delete(it) }
    }

    override fun removeAllEvents() = events.deleteAll()

    override fun removeInactiveUsers(users: List<User>) {
        users.forEach { events.deleteWhere(listOf(EventParam("userId", SqlValue.SqlLong(it.idKey)))) }
    }
}
