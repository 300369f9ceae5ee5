package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.people.PeopleParameter

/**
 * The active user's people properties, kept on a PeopleCard per user.
 */
interface IPeopleService {
    /**
     * Properties changed or cleared since the last properties event.
     */
    val isNeedToSend: Boolean

    /**
     * The properties were cleared and the clear is not sent yet.
     */
    val isNeedToClear: Boolean

    /**
     * All properties when [force], otherwise only the changed ones.
     */
    fun getParameters(force: Boolean): Map<String, PeopleParameter>

    fun clearChangedKeys()

    /**
     * Drops the properties left empty by unset.
     */
    fun removeNulls()

    fun unmarkUpdated()

    fun unmarkCleared()

    fun setProperty(key: String, value: PeopleParameter)

    /**
     * Adds [value] to a numeric property; a missing or non-numeric one counts as zero.
     */
    fun increment(key: String, value: PeopleParameter)

    /**
     * The key stays with an empty value, so its removal is sent like any change.
     */
    fun unset(key: String)

    fun clearProperties()

    fun removeInactiveUsers(users: List<User>)
}
