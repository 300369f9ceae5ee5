/*
 * Tests the user service that ServicesTestKit builds over a fake report backend, under
 * Robolectric. Tutorial-step marks belong to the active user. Activating a different user passes
 * the previous user to userChangeHandler. Replacing a user id keeps the old id as the previous one
 * in identifiers.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.domain.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserServiceTest {
    /**
     * JUnit 4 creates a new test instance for each test method, so each test builds its own kit
     * and service.
     */
    private val kit = ServicesTestKit(FakeReportBackend().api)
    private val users = kit.userService

    @Test
    fun tutorialStepIsMarkedOncePerUser() {
        assertFalse(users.isTutorialStepMarked(3))
        users.markTutorialStep(3)
        assertTrue(users.isTutorialStepMarked(3))

        users.activateUser("player-1")
        // Once player-1 is active, step 3 no longer reads as marked, so the mark was tied to the
        // default user.
        assertFalse(users.isTutorialStepMarked(3))
    }

    @Test
    fun activatingAUserTellsThePreviousOne() {
        val previous = mutableListOf<User>()
        users.userChangeHandler = { previous.add(it) }
        assertTrue(users.isDefaultUser)
        assertEquals(kit.projectService.deviceIdentifiers.deviceIdentifier, users.activeUserId)

        users.activateUser("player-1")
        users.activateUser("player-1")
        // Activating player-1 again calls no handler. The empty id goes back to the default user.
        users.activateUser("")

        // The handler receives the default user first (null userId), then player-1, and nothing
        // for the repeated activation.
        assertEquals(listOf(null, "player-1"), previous.map { it.userId })
        assertTrue(users.isDefaultUser)
        // Only the default user and player-1 are kept; the empty id did not add a third user.
        assertEquals(2, users.allUsers.size)
    }

    @Test
    fun replacedIdIsSentAsPreviousUntilIdentified() {
        users.activateUser("old-id")
        users.replaceUserId(users.activeUser, "new-id")

        assertTrue(users.needResetElteNixIds())
        assertEquals("new-id", users.identifiers().userId)
        assertEquals("old-id", users.identifiers().previousUserId)
    }
}
