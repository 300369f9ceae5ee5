/*
 * Checks that UserSessionComparator orders users by ascending sessionId and puts a user without
 * one after all the others.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.domain.User
import org.junit.Assert.assertEquals
import org.junit.Test

class UserSessionComparatorTest {

    @Test
    fun usersAreOrderedBySessionIdWithoutOneLast() {
        // The user without a session comes first in this input, so the result shows it moved to
        // the end.
        val users = listOf(User(userId = "none"), User(userId = "late", sessionId = 30L), User(userId = "early", sessionId = 10L))

        val sorted = users.sortedWith(UserSessionComparator())

        assertEquals(listOf("early", "late", "none"), sorted.map { it.userId })
    }
}
