/*
 * Keeps users in a table and changes them through whichever one is active. Every read of
 * activeUser queries the table and inserts a default user with no userId when none is active, so
 * callers always get a row. Changes to the active user go through changeActive, which reads, edits
 * and writes it back in one step. activateUser switches rows and then reports the previous user to
 * userChangeHandler.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.backend.Identifiers
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.progressionEvent.ProgressionLocation
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.storage.sqlite.DbTable
import com.eltenix.analytics.internal.storage.sqlite.SqlDatabase
import com.eltenix.analytics.internal.validator.Validator
import org.json.JSONObject

/**
 * Users in the "users" table, one of them active; the default user is made active on first use.
 * [deviceIdentifier] gives the device id sent with every backend call.
 */
internal class UserService(
    db: SqlDatabase,
    private val deviceIdentifier: () -> String
) : IUserService {
    private val users = DbTable(db, "users") { User() }

    override var userChangeHandler: ((User) -> Unit)? = null

    override val allUsers: List<User>
        get() = users.selectAll()

    override val activeUser: User
        get() = allUsers.firstOrNull { it.active }
            ?: User(userId = null, active = true).also { users.insert(it) }

    /**
     * The default user has no userId, so it is identified by the device identifier.
     */
    override val activeUserId: String?
        get() = activeUser.userId ?: deviceIdentifier()

    override val isDefaultUser: Boolean
        get() = activeUser.userId == null

    /**
     * Keys that activateLocation stored as null are absent, because JSONObject.put removes a key
     * for a null value; has() then turns them back into null. Example: a location with no source
     * reads back with source null, not an empty string.
     */
    override val location: ProgressionLocation?
        get() = activeUser.location?.let {
            val json = JSONObject(it)
            ProgressionLocation(
                json.getString("name"),
                json.optString("source").takeIf { json.has("source") },
                json.optInt("difficulty").takeIf { json.has("difficulty") },
                json.getLong("startTime")
            )
        }

    override fun saveUser(user: User) = users.update(user)

    /**
     * Each call reads a fresh activeUser, so edits from one call are stored before the next call
     * reads.
     */
    private fun changeActive(block: User.() -> Unit) = activeUser.apply(block).also { users.update(it) }

    override fun getUserLevel(): Int = activeUser.level

    override fun setUserLevel(level: Int) {
        changeActive { this.level = level }
    }

    override fun resourceAggregation(enabled: Boolean) {
        changeActive { resourceAggregation = enabled }
    }

    override fun isBalanceSentForActiveUser(): Boolean = activeUser.balanceSent

    override fun changeCurBalanceSentMark(sent: Boolean) {
        changeActive { balanceSent = sent }
    }

    override fun isTutorialStepMarked(step: Int): Boolean = step in activeUser.tutorialSteps

    override fun markTutorialStep(step: Int) {
        changeActive { tutorialSteps = tutorialSteps + step }
    }

    override fun activateLocation(location: ProgressionLocation) {
        val json = JSONObject()
            .put("name", location.name)
            .put("source", location.source)
            .put("difficulty", location.difficulty)
            .put("startTime", location.startTime)
        changeActive { this.location = json.toString() }
    }

    /**
     * The log only fires when the user changed and had a started progression; the location is
     * cleared either way.
     */
    override fun clearLocation(userChanged: Boolean) {
        val user = activeUser
        if (userChanged && user.location != null) {
            Logger.debug("The started progression of user [${user.userId ?: ""}] is dropped")
        }
        user.location = null
        users.update(user)
    }

    override fun activateUser(userId: String) {
        // An empty userId means the default user, which has a null userId.
        val id = userId.takeIf { it.isNotEmpty() }
        val previous = activeUser
        // Switching to the same user does nothing and does not call the handler.
        if (previous.userId == id) return
        // The previous row is written inactive first; the next one is then found by userId, or
        // inserted when no row has it.
        previous.active = false
        users.update(previous)
        val next = allUsers.firstOrNull { it.userId == id }
        if (next != null) {
            next.active = true
            users.update(next)
        } else {
            users.insert(User(userId = id, active = true))
        }
        userChangeHandler?.invoke(previous)
    }

    override fun replaceUserId(user: User, toUserId: String) {
        // The old id is kept in previousUserId, which needResetElteNixIds checks.
        user.previousUserId = user.userId
        user.userId = toUserId
        users.update(user)
    }

    override fun hasElteNixIds(): Boolean = activeUser.eltenixId != null

    override fun needResetElteNixIds(): Boolean = activeUser.previousUserId != null

    override fun alwaysNeedRequest(): Boolean = Validator.config.alwaysNeedRequest

    override fun removeInactiveUsersData(users: List<User>) {
        users.forEach { this.users.delete(it) }
    }

    override fun identifiers(user: User?): Identifiers {
        val target = user ?: activeUser
        return Identifiers(
            deviceId = deviceIdentifier(),
            userId = target.userId,
            previousUserId = target.previousUserId,
            eltenixId = target.eltenixId,
            crossPlatformEltenixId = target.crossPlatformEltenixId,
            eltenixIdTimestamp = target.eltenixIdTimestamp
        )
    }
}
