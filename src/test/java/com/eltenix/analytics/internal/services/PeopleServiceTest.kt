/*
 * Checks how PeopleService tracks user-card properties. Increments add up per key, and unset is
 * recorded as an empty value. getParameters(false) gives only the keys changed since
 * clearChangedKeys, while getParameters(true) gives the whole stored set. Clearing and updating
 * are pending flags that stay set until they are unmarked. A second PeopleService on the same
 * database reads back the pending changes.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.domain.events.people.PeopleParameterDouble
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterEmpty
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterLong
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PeopleServiceTest {
    private val kit = ServicesTestKit(FakeReportBackend().api)
    private val people = kit.peopleService

    @Test
    fun onlyChangedPropertiesAreGivenUnlessForced() {
        people.setProperty("name", PeopleParameterString("Ann"))
        // clearChangedKeys and unmarkUpdated set a baseline, so the earlier set of name is not
        // reported as a change.
        people.clearChangedKeys()
        people.unmarkUpdated()
        people.increment("coins", PeopleParameterLong(2))
        // Increments of 2 and 3 on the same key sum to 5.
        people.increment("coins", PeopleParameterLong(3))
        people.increment("score", PeopleParameterDouble(1.5))
        people.unset("name")

        assertTrue(people.isNeedToSend)
        assertEquals(
            mapOf("coins" to PeopleParameterLong(5), "score" to PeopleParameterDouble(1.5), "name" to PeopleParameterEmpty()),
            people.getParameters(false)
        )
        // removeNulls drops the empty entry left by unset, so the forced read has only coins and
        // score.
        people.removeNulls()
        assertEquals(setOf("coins", "score"), people.getParameters(true).keys)
    }

    @Test
    fun changedPropertiesStayPendingWhenTheCardIsReadBack() {
        people.setProperty("name", PeopleParameterString("Ann"))

        // A new instance over the same database and user service still sees name as changed, so
        // the changed keys are not held only in the first instance.
        assertEquals(mapOf("name" to PeopleParameterString("Ann")), PeopleService(kit.db, kit.userService).getParameters(false))
    }

    @Test
    fun clearingIsPendingUntilUnmarked() {
        people.setProperty("name", PeopleParameterString("Ann"))
        people.clearProperties()

        assertTrue(people.isNeedToClear)
        assertTrue(people.getParameters(true).isEmpty())
        people.unmarkCleared()
        // With both flags cleared, isNeedToSend is false.
        people.unmarkUpdated()
        assertFalse(people.isNeedToSend)
    }
}
