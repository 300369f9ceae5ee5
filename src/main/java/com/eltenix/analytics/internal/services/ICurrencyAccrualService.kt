package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.currencyAccrual.CurrencyAccrualItem

/**
 * Currency accruals waiting for the next accrual event, per user. A null user means the active
 * one; the maps are currency name -> source -> amount.
 */
internal interface ICurrencyAccrualService {
    /**
     * Stored for the active user.
     */
    fun addCurrencyAccrual(item: CurrencyAccrualItem)

    fun getEarnedResources(currencyCount: Int, user: User?): Map<String, Map<String, Long>>

    fun getBoughtResources(currencyCount: Int, user: User?): Map<String, Map<String, Long>>

    /**
     * Only the active user's accruals count.
     */
    fun isContainsCurrencyAccrual(): Boolean

    /**
     * Null when the user has none.
     */
    fun getLastCreatedTime(user: User): Long?

    fun removeResources(user: User)

    fun removeResourcesForActiveUser()

    fun removeAllResources()

    fun removeInactiveUsers(users: List<User>)
}
