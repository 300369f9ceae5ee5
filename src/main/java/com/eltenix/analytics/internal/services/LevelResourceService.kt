/*
 * Stores level resources in the level_resources table under the active user's row id and sums them
 * by name for the spent, earned and bought totals. Adding is gated by the active user's
 * resourceAggregation flag, so rows come only from periods when aggregation was on. The three
 * getters share one summing routine that differs only in the resource type it filters on. Removal
 * is by user row id or over the whole table.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.ResourcesEvent
import com.eltenix.analytics.internal.domain.events.currencyAccrual.LevelResource
import com.eltenix.analytics.internal.domain.events.currencyAccrual.ResourceType
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.DbTable
import com.eltenix.analytics.internal.storage.sqlite.SqlDatabase
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

/**
 * Level resources in the "level_resources" table, on the active user. A resource is not kept
 * while the user's resource aggregation is off.
 */
internal class LevelResourceService(
    db: SqlDatabase,
    private val userService: IUserService
) : ILevelResourceService {
    private val resources = DbTable(db, "level_resources") { LevelResource() }

    private fun userParam(user: User) = listOf(EventParam("userId", SqlValue.SqlLong(user.idKey)))

    override fun addLevelResource(resource: LevelResource) {
        val user = userService.activeUser
        // While aggregation is off the resource is dropped, not kept for later.
        if (!user.resourceAggregation) return
        // The active user's row id replaces whatever userId the resource held.
        resource.userId = user.idKey
        resources.insert(resource)
    }

    /**
     * Example with currencyCount 2 and spent rows coins 10, gems 1, coins 5, keys 2: the result is
     * coins 15 and gems 1, and keys is cut as the third name.
     */
    override fun getSpendResources(currencyCount: Int) = sum(ResourceType.Spent, currencyCount)

    override fun getEarnedResources(currencyCount: Int) = sum(ResourceType.Earned, currencyCount)

    override fun getBoughtResources(currencyCount: Int) = sum(ResourceType.Bought, currencyCount)

    /**
     * Sums by name; only the first [currencyCount] names (in the order first added) are kept.
     */
    private fun sum(type: ResourceType, currencyCount: Int) = ResourcesEvent(
        resources.select(userParam(userService.activeUser)).filter { it.type == type }
            .groupBy { it.name }.entries.take(currencyCount)
            .associate { (name, list) -> name to list.sumOf { it.amount } }
    )

    /**
     * Deletes the active user's rows of every type at once.
     */
    override fun removeResourcesForActiveUser() = resources.deleteWhere(userParam(userService.activeUser))

    override fun removeAllResources() = resources.deleteAll()

    /**
     * One delete per listed user; an empty list deletes nothing.
     */
    override fun removeInactiveUsers(users: List<User>) = users.forEach { resources.deleteWhere(userParam(it)) }
}
