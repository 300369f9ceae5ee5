/*
 * Feeds AnalyticsConfigService a proxy backend that answers only fetchConfig and identify, then
 * checks where the answers end up. Ids from identify reach the project's device identifiers, the
 * active user's stored ids and two listeners. A fetched config is kept by the service and put in
 * force in the global Validator by ProjectService.updateValidator.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.backend.AnalyticsConfig
import com.eltenix.analytics.internal.backend.repository.BackendApi
import com.eltenix.analytics.internal.backend.repository.BackendIds
import com.eltenix.analytics.internal.backend.repository.UserData
import com.eltenix.analytics.internal.validator.Validator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class AnalyticsConfigServiceTest {
    /**
     * Kept as a field so the test can check that this same object reaches userDataHandler.
     */
    private val userData = UserData(isNewUser = true)

    /** Test double: a BackendApi that answers the config and identification calls. */
    private val backend = Proxy.newProxyInstance(BackendApi::class.java.classLoader, arrayOf(BackendApi::class.java)) { _, method, _ ->
        when (method.name) {
            "fetchConfig" -> AnalyticsConfig(sessionTimeout = 5_000L, exclude = mapOf("ce" to listOf("hidden")))
            "identify" -> BackendIds(42L, 7L, 1_000L, userData)
            else -> error("unused: ${method.name}")
        }
    } as BackendApi

    private val kit = ServicesTestKit(backend)
    private val config = AnalyticsConfigService(backend, "app-1", kit.projectService, kit.userService)

    @Test
    fun backendIdsGoOnTheActiveUserAndReachTheListeners() {
        val updates = mutableListOf<Long>()
        val data = mutableListOf<UserData>()
        config.setOnIdentifiersUpdate { updates.add(it) }
        config.userDataHandler = { data.add(it) }
        kit.userService.activateUser("old")
        // The active user is renamed before identification; afterwards needResetElteNixIds reports
        // false, and resetUserBackendIds then clears the user's ids.
        kit.userService.replaceUserId(kit.userService.activeUser, "new")

        config.receiveUserBackendIds()

        // 42, the first value in BackendIds, is what the listener and eltenixId receive.
        assertEquals(listOf(42L), updates)
        assertEquals(listOf(userData), data)
        assertEquals(42L, kit.projectService.deviceIdentifiers.eltenixId)
        assertFalse(kit.userService.needResetElteNixIds())
        config.resetUserBackendIds()
        assertFalse(kit.userService.hasElteNixIds())
    }

    @Test
    fun receivedConfigIsKeptAndPutInForce() {
        config.receiveAnalyticsConfig()
        // Validator is reset to defaults first, so the values checked below can only come from
        // updateValidator reading the config the service kept.
        Validator.update(AnalyticsConfig())

        kit.projectService.updateValidator()

        assertEquals(5_000L, Validator.config.sessionTimeout)
        // Exclusion is per event code and name: "hidden" under "ce" is excluded and "shown" is
        // not.
        assertTrue(Validator.isExcluded("ce", "hidden"))
        assertFalse(Validator.isExcluded("ce", "shown"))
    }
}
