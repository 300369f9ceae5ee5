package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.backend.Identifiers
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.progressionEvent.ProgressionLocation

/**
 * The stored users and the active one; the default user has no userId.
 */
internal interface IUserService {
    val allUsers: List<User>

    /**
     * Never null; the default user is active when no userId is set.
     */
    val activeUser: User

    /**
     * The active user's id, the device identifier for the default user.
     */
    val activeUserId: String?

    val isDefaultUser: Boolean

    /**
     * The progression the active user started, null when none.
     */
    val location: ProgressionLocation?

    /**
     * Called with the previous user when activateUser changes the active user.
     */
    var userChangeHandler: ((User) -> Unit)?

    fun saveUser(user: User)

    fun getUserLevel(): Int

    fun setUserLevel(level: Int)

    /**
     * Whether level resources are collected for the current level: on after a level-up, off
     * after a level is set directly, since that level's totals would be partial.
     */
    fun resourceAggregation(enabled: Boolean)

    /**
     * Reset to false when a new session starts, so the balance goes once a session.
     */
    fun isBalanceSentForActiveUser(): Boolean

    fun changeCurBalanceSentMark(sent: Boolean)

    fun isTutorialStepMarked(step: Int): Boolean

    fun markTutorialStep(step: Int)

    fun activateLocation(location: ProgressionLocation)

    /**
     * Drops the started progression; [userChanged] tells that it is dropped unfinished because
     * the user changed.
     */
    fun clearLocation(userChanged: Boolean)

    /**
     * Makes the user with this id active, creating it when missing; "" is the default user.
     */
    fun activateUser(userId: String)

    fun replaceUserId(user: User, toUserId: String)

    /**
     * Whether the backend ids were received.
     */
    fun hasElteNixIds(): Boolean

    /**
     * The active user's id was replaced since the backend ids were given.
     */
    fun needResetElteNixIds(): Boolean

    fun alwaysNeedRequest(): Boolean

    fun removeInactiveUsersData(users: List<User>)

    fun identifiers(user: User? = null): Identifiers
}
