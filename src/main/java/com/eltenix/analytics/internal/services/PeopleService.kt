/*
 * Keeps one PeopleCard per user in the people table and edits the active user's card through a
 * small set of mutations. Every access goes through the card getter, which looks first in an
 * in-memory map and then in the table, and creates and inserts an empty card when none exists.
 * Each mutation changes that cached card in place and writes it back with an update, so memory and
 * row stay in step. The updated and cleared flags and changedKeys record what still has to be
 * sent.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.people.PeopleCard
import com.eltenix.analytics.internal.domain.events.people.PeopleParameter
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterEmpty
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterLong
import com.eltenix.analytics.internal.domain.events.people.toDoubleParameter
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.DbTable
import com.eltenix.analytics.internal.storage.sqlite.SqlDatabase
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

/**
 * People cards in the "people" table, one per user; a card read back gets its properties from
 * its JSON. Cards read once are kept in memory.
 */
internal class PeopleService(
    db: SqlDatabase,
    private val userService: IUserService
) : IPeopleService {
    private val cards = DbTable(db, "people") { PeopleCard() }
    /**
     * Cache keyed by user row id; entries are dropped only in removeInactiveUsers.
     */
    private val loaded = mutableMapOf<Long, PeopleCard>()

    private val card: PeopleCard
        get() {
            val userId = userService.activeUser.idKey
            // The first access for a user can insert a row, even from a read such as isNeedToSend.
            return loaded.getOrPut(userId) {
                cards.select(listOf(EventParam("userId", SqlValue.SqlLong(userId)))).firstOrNull()
                    ?: PeopleCard(userId = userId).also { cards.insert(it) }
            }
        }

    /**
     * Applies the edit to the cached card, then saves the whole card.
     */
    private fun change(block: PeopleCard.() -> Unit) = card.apply(block).also { cards.update(it) }

    override val isNeedToSend: Boolean get() = card.let { it.updated || it.cleared }

    override val isNeedToClear: Boolean get() = card.cleared

    /**
     * With force false, only the keys listed in changedKeys are returned.
     */
    override fun getParameters(force: Boolean): Map<String, PeopleParameter> =
        card.let { card -> if (force) card.properties else card.properties.filterKeys { it in card.changedKeys } }

    override fun clearChangedKeys() {
        change { changedKeys = emptyList() }
    }

    override fun removeNulls() {
        // Drops the properties set through unset, whose value is PeopleParameterEmpty.
        change { properties = properties.filterValues { it !is PeopleParameterEmpty } }
    }

    override fun unmarkUpdated() {
        change { updated = false }
    }

    override fun unmarkCleared() {
        change { cleared = false }
    }

    override fun setProperty(key: String, value: PeopleParameter) {
        change {
            properties = properties + (key to value)
            // Removing and then appending the key moves it to the end, so it appears once, in the
            // order of its last change.
            changedKeys = changedKeys - key + key
            updated = true
        }
    }

    /**
     * Two whole numbers stay whole; otherwise the sum is a double.
     */
    override fun increment(key: String, value: PeopleParameter) {
        // A missing key starts at zero. Examples: stored long 3 plus long 4 gives long 7, stored 3
        // plus 0.5 gives double 3.5, and a new key incremented by long 2 stores long 2.
        val current = card.properties[key] ?: PeopleParameterLong(0)
        val sum = if (current is PeopleParameterLong && value is PeopleParameterLong) {
            PeopleParameterLong(current.value + value.value)
        } else {
            current.toDoubleParameter().apply { this.value += value.toDoubleParameter().value }
        }
        setProperty(key, sum)
    }

    /**
     * Unset stores an empty value instead of removing the key, so the key is sent as changed until
     * removeNulls drops it.
     */
    override fun unset(key: String) = setProperty(key, PeopleParameterEmpty())

    override fun clearProperties() {
        change {
            // changedKeys is emptied too, so getParameters(false) returns nothing until new
            // properties are set.
            properties = emptyMap()
            changedKeys = emptyList()
            cleared = true
        }
    }

    override fun removeInactiveUsers(users: List<User>) {
        users.forEach {
            // The cached card is dropped as well, so a later read cannot return a deleted card.
            loaded.remove(it.idKey)
            cards.deleteWhere(listOf(EventParam("userId", SqlValue.SqlLong(it.idKey))))
        }
    }
}
