/*
 * Fetches A/B experiment configs and offers from the backend for the module set on this service,
 * and hands each outcome to a module handler. Each call reads the module and builds its message on
 * the calling thread. The backend call runs later on the single scheduled thread, so calls are
 * served in the order they were made. A config reply that is not a RemoteConfig, or any exception
 * thrown by the call, becomes one error for RemoteConfigErrorHandler.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.backend.repository.BackendApi
import com.eltenix.analytics.internal.backend.repository.BackendMessage
import com.eltenix.analytics.internal.backend.repository.InvolvedExperimentsOffer
import com.eltenix.analytics.internal.backend.repository.NoOffer
import com.eltenix.analytics.internal.backend.repository.OfferEmpty
import com.eltenix.analytics.internal.backend.repository.RemoteConfig
import com.eltenix.analytics.internal.domain.events.abTests.SuitableExperiments
import com.eltenix.analytics.internal.modues.abtest.ABTestModule
import com.eltenix.analytics.internal.modues.abtest.OffersHandlerCallback
import com.eltenix.analytics.internal.modues.abtest.OffersTimeoutCheck
import com.eltenix.analytics.internal.modues.abtest.RemoteConfigErrorHandler
import com.eltenix.analytics.internal.modues.abtest.RemoteConfigReceiveHandler
import com.eltenix.analytics.internal.queue.QueueManager
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject

/**
 * The requests run on a thread of their own; the handlers queue their work on the incoming queue.
 * Experiments are asked with `{}`, an offer with `{"experiments": [ids]}` (the identifiers go
 * with each message). An offer that could not be read is asked again [offerRetryDelayMs] later
 * through [OffersTimeoutCheck] while the activation wait lasts.
 */
internal class AbTestConfigService(
    private val backendApi: BackendApi,
    private val appId: String,
    private val userService: IUserService,
    private val suitableExperiments: ISuitableExperimentsService,
    private val offerRetryDelayMs: Long = 1000L
) : IAbTestConfigService {
    /**
     * Null until it is set; both requests return without doing anything while it is null.
     */
    @Volatile
    override var module: ABTestModule? = null

    /**
     * A single daemon thread, so it does not keep the process alive, and requests and scheduled
     * retries run one at a time.
     */
    private val executor = Executors.newSingleThreadScheduledExecutor { Thread(it, "eltenix-abtest").apply { isDaemon = true } }

    override fun receiveABConfig() {
        val module = module ?: return
        // The identifiers are read now, so the user active at the moment of the call is sent even
        // if the request runs later.
        val message = BackendMessage(JSONObject().toString(), userService.identifiers())
        executor.execute {
            val error = try {
                // A RemoteConfig returns from the task straight into the receive handler; every
                // other result falls through to the error path.
                when (val result = backendApi.fetchExperiments(appId, message)) {
                    is RemoteConfig -> return@execute RemoteConfigReceiveHandler(module)(result)
                    else -> Exception("[A/B-Test Module] Remote config is not received: ${result.javaClass.simpleName}")
                }
            } catch (e: Exception) {
                e
            }
            QueueManager.runIncoming { RemoteConfigErrorHandler(module)(error) }
        }
    }

    override fun receiveAbBackendOffers() {
        val module = module ?: return
        val suitable = SuitableExperiments(suitableExperiments.suitableExperiments)
        val message = BackendMessage(JSONObject().put("experiments", JSONArray(suitable.experiments)).toString(), userService.identifiers())
        executor.execute {
            when (val result = backendApi.fetchOffer(appId, message)) {
                is InvolvedExperimentsOffer -> OffersHandlerCallback(module)(result.experiments, suitable)
                NoOffer -> OffersHandlerCallback(module)(emptyList(), suitable)
                // An empty offer schedules one check after offerRetryDelayMs (1000 ms by default),
                // and the check itself runs on the incoming queue.
                OfferEmpty -> executor.schedule({ QueueManager.runIncoming(OffersTimeoutCheck(module)) }, offerRetryDelayMs, TimeUnit.MILLISECONDS)
            }
        }
    }
}
