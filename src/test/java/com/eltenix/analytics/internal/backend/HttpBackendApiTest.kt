package com.eltenix.analytics.internal.backend

import com.eltenix.analytics.external.anticheat.DTDReceiptStatus
import com.eltenix.analytics.internal.backend.repository.BackendIds
import com.eltenix.analytics.internal.backend.repository.BackendMessage
import com.eltenix.analytics.internal.backend.repository.ExperimentsEmpty
import com.eltenix.analytics.internal.backend.repository.HttpBackendApi
import com.eltenix.analytics.internal.backend.repository.IdentificationReadError
import com.eltenix.analytics.internal.backend.repository.IdentificationRejected
import com.eltenix.analytics.internal.backend.repository.InvolvedExperimentsOffer
import com.eltenix.analytics.internal.backend.repository.OfferEmpty
import com.eltenix.analytics.internal.backend.repository.RemoteConfig
import com.eltenix.analytics.internal.backend.repository.ReportResult
import com.eltenix.analytics.internal.backend.repository.UserDataErrorWithResponse
import com.eltenix.analytics.internal.backend.repository.json.JsonResponseParser
import com.eltenix.analytics.internal.network.Network
import com.eltenix.analytics.internal.network.request.NoOpDataCompressor
import com.eltenix.analytics.stubs.BackendStandIn
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.ContentRequestFactory

@RunWith(RobolectricTestRunner::class)
class HttpBackendApiTest {
    private val standIn = BackendStandIn().start()
    private val api = HttpBackendApi(Network(), ContentRequestFactory(NoOpDataCompressor()), JsonResponseParser())
    private val ids = Identifiers(deviceId = "device-1", userId = "игрок 7")
    private fun message(json: String = "{}") = BackendMessage(json, ids)
    /**
     * Seven paths: three under /v2/analytics, two under /v2/remoteconfig, plus messaging config
     * and payment verification. The failure tests put all of them into errors or brokenBodies, so
     * every call meets the failure.
     */
    private val paths = listOf("report", "config", "identification").map { "/v2/analytics/$it" } +
        listOf("experiments", "offer").map { "/v2/remoteconfig/$it" } + listOf("/v2/messaging/config", "/v2/verify/payment")

    @After
    fun stop() = standIn.stop()

    @Test
    fun reportReachesBackendWithEventsAndDecodedIds() {
        val result = api.sendReport("app-1", message("""{"reports":[{"code":"ce","name":"level"}]}"""), "uuid-1")

        assertEquals(ReportResult.Sent, result)
        // single() also fails the test unless exactly one report arrived.
        val report = standIn.reports.single()
        assertEquals("app-1", report.appId)
        assertEquals("игрок 7", report.headers["UserId"])
        assertEquals("device-1", report.headers["DeviceId"])
        assertEquals("level", report.json.getJSONArray("reports").getJSONObject(0).getString("name"))
    }

    @Test
    fun identifyGivesTheSameIdsAgain() {
        // The casts fail the test if identify returns anything other than BackendIds.
        val first = api.identify("app-1", message()) as BackendIds
        val again = api.identify("app-1", message()) as BackendIds
        val other = api.identify("app-1", BackendMessage("{}", Identifiers("device-2"))) as BackendIds

        // userData is cleared before comparing because isNewUser is true on the first
        // identification of a device and false on the repeat, while the ids themselves must match.
        assertEquals(first.copy(userData = null), again.copy(userData = null))
        assertEquals(true, first.userData?.isNewUser)
        assertEquals(false, again.userData?.isNewUser)
        assertNotEquals(first.eltenixId, other.eltenixId)
        assertEquals(null, other.crossPlatformEltenixId)
    }

    @Test
    fun configExperimentsOfferAndCategoriesAreRead() {
        // The exclude map served here is what Validator.isExcluded looks up; "ce" mapped to
        // ["level"] excludes only that custom event name, not every "ce" event.
        standIn.config = """{"paramsCount":5,"exclude":{"ce":["level"]}}"""
        standIn.experiments = JSONArray("""[{"id":7,"creationDate":1,"completionDate":2,"testing":false,
            "parameters":[{"key":"color","values":{"A":"red","B":"blue"}}],"conditions":[]}]""")
        standIn.pushCategories = JSONArray("""[{"id":"c1","buttons":[{"id":"b1","activationMode":"foreground","text":"Open"}]}]""")

        val config = api.fetchConfig("app-1", message()) as AnalyticsConfig
        val experiments = api.fetchExperiments("app-1", message()) as RemoteConfig
        val offer = api.fetchOffer("app-1", message("""{"experiments":[7,8]}""")) as InvolvedExperimentsOffer
        val categories = api.fetchMessagingConfig("app-1", message()).categories

        assertEquals(AnalyticsConfig(paramsCount = 5, exclude = mapOf("ce" to listOf("level"))), config)
        assertEquals(mapOf("A" to "red", "B" to "blue"), experiments.experiments.single().parameters.single().values)
        assertEquals(7L, offer.experiments.single().id)
        assertTrue(offer.experiments.single().group in setOf("A", "B"))
        assertEquals("Open", categories.single().buttons.single().text)
    }

    @Test
    fun errorStatusIsMappedByEachCall() {
        // Every path answers 500.
        paths.forEach { standIn.errors[it] = 500 }

        assertEquals(ReportResult.Failed, api.sendReport("app-1", message(), "uuid-1"))
        // Each call has its own fallback for the same status: a failed report, no config
        // connection, an error that keeps the code and reason phrase, empty experiments and offer,
        // and no categories.
        assertEquals(ConfigNoConnection, api.fetchConfig("app-1", message()))
        assertEquals(UserDataErrorWithResponse(500, "Internal Server Error"), api.identify("app-1", message()))
        assertEquals(ExperimentsEmpty, api.fetchExperiments("app-1", message()))
        assertEquals(OfferEmpty, api.fetchOffer("app-1", message()))
        assertTrue(api.fetchMessagingConfig("app-1", message()).categories.isEmpty())
        assertEquals(DTDReceiptStatus.ReceiptServerError, api.verifyPayment("app-1", message()).status)
        // Only the identification path is switched to 422, which maps to IdentificationRejected
        // rather than an error carrying the response.
        standIn.errors["/v2/analytics/identification"] = 422
        assertEquals(IdentificationRejected, api.identify("app-1", message()))
    }

    @Test
    fun unreadableBodyIsMappedByEachCall() {
        standIn.brokenBodies.addAll(paths)

        assertEquals(ReportResult.Failed, api.sendReport("app-1", message(), "uuid-1"))
        assertEquals(ConfigNoConnection, api.fetchConfig("app-1", message()))
        // A body that cannot be read gives different results than an error status: identify
        // returns IdentificationReadError, and verifyPayment returns ReceiptInternalError instead
        // of ReceiptServerError.
        assertEquals(IdentificationReadError, api.identify("app-1", message()))
        assertEquals(ExperimentsEmpty, api.fetchExperiments("app-1", message()))
        assertEquals(OfferEmpty, api.fetchOffer("app-1", message()))
        assertTrue(api.fetchMessagingConfig("app-1", message()).categories.isEmpty())
        assertEquals(DTDReceiptStatus.ReceiptInternalError, api.verifyPayment("app-1", message()).status)
    }
}
