/*
 * Checks that gerActualPurchaseList returns only purchases whose orderId is not yet marked, and
 * marks the ones it returns, so each order id comes out once. order-1 is marked in advance and
 * filtered out. order-2 and order-3 pass the first call, and nothing passes the second.
 */
package com.eltenix.analytics.internal.services

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProjectServiceTest {
    private val project = ServicesTestKit(FakeReportBackend().api).projectService

    @Test
    fun eachOrderIdIsActualOnce() {
        project.markCurrencyPayment("order-1")
        val purchases = listOf("order-1", "order-2", "order-3").map { JSONObject().put("orderId", it) }

        val first = project.gerActualPurchaseList(purchases)
        val second = project.gerActualPurchaseList(purchases)

        assertEquals(listOf("order-2", "order-3"), first.map { it.getString("orderId") })
        assertTrue(second.isEmpty())
        assertTrue(project.isCurrencyPaymentMarked("order-3"))
    }
}
