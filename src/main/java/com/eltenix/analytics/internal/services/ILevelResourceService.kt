package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.ResourcesEvent
import com.eltenix.analytics.internal.domain.events.currencyAccrual.LevelResource

/**
 * Resources spent, earned and bought on the active user's current level, summed by name.
 */
internal interface ILevelResourceService {
    fun addLevelResource(resource: LevelResource)

    /**
     * Only the first currencyCount names are kept.
     */
    fun getSpendResources(currencyCount: Int): ResourcesEvent

    fun getEarnedResources(currencyCount: Int): ResourcesEvent

    fun getBoughtResources(currencyCount: Int): ResourcesEvent

    /**
     * Other users' resources are kept.
     */
    fun removeResourcesForActiveUser()

    fun removeAllResources()

    fun removeInactiveUsers(users: List<User>)
}
