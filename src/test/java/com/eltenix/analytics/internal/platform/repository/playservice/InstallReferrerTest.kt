package com.eltenix.analytics.internal.platform.repository.playservice

import android.content.Context
import android.os.Looper
import com.eltenix.analytics.external.analytics.DTDReferralProperty
import com.eltenix.analytics.internal.modues.analytics.referrerUtm
import com.eltenix.analytics.internal.platform.repository.InstallReferrerClientAdapter
import com.eltenix.analytics.stubs.PlayStoreReferrerStandIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InstallReferrerTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /** Records every state and every fallback listener registered. */
    private class Recorder : ReferrerStateHandler, ReferrerCallbackRegistry {
        val states = mutableListOf<ReferrerState>()
        val fallbacks = mutableListOf<InstallReferrerFallbackListener>()
        // Every listener passed in is kept, so a test can later call it the way the client would.
        override val listeners = ReferrerCallbackRegistry.FallbackListeners { fallbacks += it }
        override fun onReferrerState(state: ReferrerState) {
            states += state
        }
    }

    /**
     * Idling the main looper runs the callbacks queued there, so the recorder holds the results by
     * the time connect returns.
     */
    private fun connect(recorder: Recorder) {
        InstallReferrerClientAdapter(InstallReferrerClient(context)).connect(InstallReferrerStateDispatcher(recorder, recorder))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun referrerFromThePlayStore() {
        PlayStoreReferrerStandIn.install(context, "utm_source=google&utm_medium=cpc&utm_campaign=spring%20sale&gclid=x", 11L, 22L)
        val recorder = Recorder()
        connect(recorder)
        val data = recorder.states.single() as ReferrerState.ReferrerData
        assertEquals(22L, data.installBeginTimeStampSeconds)
        assertEquals(
            mapOf(
                DTDReferralProperty.Source to "google",
                DTDReferralProperty.Medium to "cpc",
                DTDReferralProperty.Campaign to "spring sale"
            ),
            referrerUtm(data.installReferrer)
        )
        // One fallback listener is registered even when the connection succeeds.
        assertEquals(1, recorder.fallbacks.size)
    }

    @Test
    fun noPlayStoreIsNotSupported() {
        val recorder = Recorder()
        connect(recorder)
        assertEquals(listOf(ReferrerState.ReferrerNotSupported), recorder.states)
        // A class-not-found report from the fallback is recorded as ServiceUnavailable.
        recorder.fallbacks.single().onClassNotFound()
        assertEquals(ReferrerState.ServiceUnavailable, recorder.states.last())
    }

    @Test
    fun eachFailureMapsToItsState() {
        val recorder = Recorder()
        val dispatcher = InstallReferrerStateDispatcher(recorder, recorder)
        listOf(
            InstallReferrerState.ReferrerNotSupportedState,
            InstallReferrerState.ReferrerUnknownErrorState,
            InstallReferrerState.PermissionDeniedState,
            InstallReferrerState.ServiceUnavailableState,
            InstallReferrerState.ServiceDeadState
        ).forEach(dispatcher::dispatchState)
        // ServiceDeadState, the fifth state dispatched, is recorded as ReferrerUnavailable, and
        // this disconnect is recorded as ServiceDead. The other four states keep their names.
        dispatcher.dispatchServiceDisconnected()
        assertEquals(
            listOf(
                ReferrerState.ReferrerNotSupported,
                ReferrerState.ReferrerUnknownError,
                ReferrerState.PermissionDenied,
                ReferrerState.ServiceUnavailable,
                ReferrerState.ReferrerUnavailable,
                ReferrerState.ServiceDead
            ),
            recorder.states
        )
        // An unknown-error report from a listener registered during this dispatching becomes
        // ReferrerUnknownError.
        recorder.fallbacks.first().onUnknownError()
        assertEquals(ReferrerState.ReferrerUnknownError, recorder.states.last())
    }
}
