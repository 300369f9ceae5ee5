/*
 * Stores currency accruals as rows of the currency_accruals table, keyed by the owning user's row
 * id, and reads them back summed per currency and source. Adding always stamps the active user,
 * while reads and removals take a user or fall back to the active one when given null. The earned
 * and bought getters share one grouping routine and differ only in the accrual type string they
 * filter on.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.external.analytics.DTDAccrualType
import com.eltenix.analytics.external.analytics.getAccrualType
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.currencyAccrual.CurrencyAccrualItem
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.DbTable
import com.eltenix.analytics.internal.storage.sqlite.SqlDatabase
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

/**
 * Accruals in the "currency_accruals" table, on the active user when added.
 */
internal class CurrencyAccrualService(
    db: SqlDatabase,
    private val userService: IUserService
) : ICurrencyAccrualService {
    private val items = DbTable(db, "currency_accruals") { CurrencyAccrualItem() }

    /**
     * A null user selects the active user's rows.
     */
    private fun itemsOf(user: User?) = items.select(userParam(user ?: userService.activeUser))

    private fun userParam(user: User) = listOf(EventParam("userId", SqlValue.SqlLong(user.idKey)))

    override fun addCurrencyAccrual(item: CurrencyAccrualItem) {
        // Any userId already on the item is overwritten with the active user's row id.
        item.userId = userService.activeUser.idKey
        items.insert(item)
    }

    /**
     * The Earned or Bought value is turned into its stored type string before the rows are
     * filtered.
     */
    override fun getEarnedResources(currencyCount: Int, user: User?) =
        resources(getAccrualType(DTDAccrualType.Earned.value), currencyCount, user)

    /**
     * Example with currencyCount 1 and rows gold/quest 5, gems/shop 2, gold/shop 3, in the order
     * selected: the result is gold to quest 5 and shop 3, and gems is cut because gold was grouped
     * first.
     */
    override fun getBoughtResources(currencyCount: Int, user: User?) =
        resources(getAccrualType(DTDAccrualType.Bought.value), currencyCount, user)

    /**
     * Sums by currency, then by source; only the first [currencyCount] currencies (in the order
     * they were first added) are kept.
     */
    private fun resources(type: String, currencyCount: Int, user: User?): Map<String, Map<String, Long>> =
        itemsOf(user).filter { it.currencyType == type }
            .groupBy { it.currencyName }.entries.take(currencyCount)
            .associate { (currency, list) ->
                currency to list.groupBy { it.source }.mapValues { (_, bySource) -> bySource.sumOf { it.amount } }
            }

    /**
     * Checks the active user's rows only.
     */
    override fun isContainsCurrencyAccrual(): Boolean = itemsOf(null).isNotEmpty()

    /**
     * Null when the user has no stored accruals.
     */
    override fun getLastCreatedTime(user: User): Long? = itemsOf(user).maxOfOrNull { it.time }

    override fun removeResources(user: User) = items.deleteWhere(userParam(user))

    override fun removeResourcesForActiveUser() = removeResources(userService.activeUser)

    override fun removeAllResources() = items.deleteAll()

    /**
     * One delete per user; an empty list deletes nothing.
     */
    override fun removeInactiveUsers(users: List<User>) = users.forEach { removeResources(it) }
}
