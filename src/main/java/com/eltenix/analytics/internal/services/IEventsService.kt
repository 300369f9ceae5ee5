package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.Event

/**
 * Events stored per user until a report takes them.
 */
internal interface IEventsService {
    /**
     * Stores the event for the user (the active one when null) and hands it to the A/B module.
     */
    fun addEvent(event: Event, user: User? = null)

    /**
     * Gives the user's stored events (JSON, oldest first) to [pack] and removes them after it
     * returns; [pack] is not called when there are none.
     */
    fun packEvents(user: User, pack: (List<String>) -> Unit)

    /**
     * Every user's events, unsent ones included.
     */
    fun removeAllEvents()

    /**
     * Deletes the stored events of each listed user.
     */
    fun removeInactiveUsers(users: List<User>)
}
