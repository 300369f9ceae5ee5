/*
 * Checks the two resource stores over one fresh database. CurrencyAccrualService sums accruals per
 * type, currency and source. LevelResourceService sums level resources per currency, but only
 * while resource aggregation is on.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.domain.events.currencyAccrual.CurrencyAccrualItem
import com.eltenix.analytics.internal.domain.events.currencyAccrual.LevelResource
import com.eltenix.analytics.internal.domain.events.currencyAccrual.ResourceType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourcesServicesTest {
    private val kit = ServicesTestKit(FakeReportBackend().api)

    private fun accrual(type: String, currency: String, amount: Long, source: String, time: Long) =
        kit.currencyAccrualService.addCurrencyAccrual(CurrencyAccrualItem(-1, -1, type, currency, amount, source, time))

    @Test
    fun accrualsAreSummedByCurrencyThenSourceUpToTheCurrencyCount() {
        accrual("earned", "gold", 5, "quest", 100)
        accrual("earned", "gold", 7, "quest", 300)
        accrual("earned", "gold", 1, "chest", 200)
        accrual("earned", "gems", 2, "quest", 400)
        accrual("bought", "gold", 50, "shop", 500)

        // Earned gold from quest is 5 + 7 = 12. With a count of 1 only one currency remains, and
        // gems is left out. The bought amount is reported separately.
        assertEquals(mapOf("gold" to mapOf("quest" to 12L, "chest" to 1L)), kit.currencyAccrualService.getEarnedResources(1, null))
        assertEquals(mapOf("gold" to mapOf("shop" to 50L)), kit.currencyAccrualService.getBoughtResources(10, null))
        // 500 is the latest time given, and it belongs to the bought accrual, so the last created
        // time covers both types.
        assertEquals(500L, kit.currencyAccrualService.getLastCreatedTime(kit.userService.activeUser))

        kit.currencyAccrualService.removeResourcesForActiveUser()
        // After removal the active user has no accruals, so there is no last time.
        assertNull(kit.currencyAccrualService.getLastCreatedTime(kit.userService.activeUser))
    }

    @Test
    fun levelResourcesAreKeptOnlyWhileAggregationIsOn() {
        kit.levelResourceService.addLevelResource(LevelResource(-1, -1, ResourceType.Spent, "gold", 3))
        kit.levelResourceService.addLevelResource(LevelResource(-1, -1, ResourceType.Spent, "gold", 4))
        // With aggregation off the 100 is not kept, leaving 3 + 4 = 7.
        kit.userService.resourceAggregation(false)
        kit.levelResourceService.addLevelResource(LevelResource(-1, -1, ResourceType.Spent, "gold", 100))

        assertEquals(mapOf("gold" to 7L), kit.levelResourceService.getSpendResources(10).resources)
        // Only spent resources were added, so the earned map is empty.
        assertEquals(emptyMap<String, Long>(), kit.levelResourceService.getEarnedResources(10).resources)
    }
}
