/*
 * Fetches push categories from a FakeBackend and checks what PushCategories keeps in its config.
 * The first reply carries a version and one category with one button, and the request body carries
 * the configured language. A second reply without a version must leave the held categories
 * untouched and write a "[Messaging]" log line.
 */
package com.eltenix.analytics.internal.modues.messaging

import com.eltenix.analytics.internal.backend.Identifiers
import com.eltenix.analytics.internal.modues.anticheat.FakeBackend
import com.eltenix.analytics.internal.modues.messaging.objects.MessagingButton
import com.eltenix.analytics.internal.modues.messaging.objects.MessagingCategory
import com.eltenix.analytics.internal.modues.messaging.objects.MessagingRequestObject
import com.eltenix.analytics.internal.network.Response
import com.eltenix.analytics.internal.queue.QueueManager
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PushCategoriesTest {
    private val backend = FakeBackend(Response.ResponseResult(
        """{"pushCategories":{"version":3,"categories":[{"id":"c1","buttons":[{"id":"b1","activationMode":"foreground","text":"Open"}]}]}}"""
    ))
    /**
     * The last constructor argument is the language that the posted body is checked for below.
     */
    private val categories = PushCategories(backend.api, "app1", { Identifiers("dev") }, MessagingRequestObject("2.0", 20L, "1.4", 0, "en"))

    /**
     * Waits for a task queued on the incoming queue after fetch; the test relies on that task
     * running only after the fetch's reply has been handled. await returns false after five
     * seconds instead of throwing, so a hang shows up as failed assertions.
     */
    private fun fetchAndWait() {
        val done = CountDownLatch(1)
        categories.fetch()
        QueueManager.runIncoming { done.countDown() }
        done.await(5, TimeUnit.SECONDS)
    }

    @Test
    fun holdsCategoriesAndKeepsThemWhenAReplyLacksAField() {
        fetchAndWait()
        val expected = listOf(MessagingCategory("c1", listOf(MessagingButton("b1", "foreground", "Open"))))
        assertEquals(expected, categories.config.categories)
        assertEquals("en", JSONObject(backend.posted.single()).getString("language"))

        // This reply lacks the version field, so the categories from the first fetch must survive
        // it.
        backend.reply = Response.ResponseResult("""{"pushCategories":{"categories":[]}}""")
        fetchAndWait()
        assertEquals(expected, categories.config.categories)
        assertTrue(ShadowLog.getLogsForTag("EltenixAnalytics").any { it.msg.startsWith("[Messaging]") })
    }
}
