/*
 * Turns backend response bodies into result objects. Each public method hands read a lambda that
 * builds its result from the parsed JSONObject; read catches any JSONException, logs the body and
 * returns that method's error value instead. Config keys fall back one by one to AnalyticsConfig's
 * defaults, so a config body fails only when it is not JSON or when its exclude is malformed. The
 * other three answers use get* for their required keys, so one missing or mistyped required key
 * fails the whole answer rather than dropping a single field or row.
 */
package com.eltenix.analytics.internal.backend.repository.json

import com.eltenix.analytics.internal.backend.AnalyticsConfig
import com.eltenix.analytics.internal.backend.BackendConfig
import com.eltenix.analytics.internal.backend.ConfigErr
import com.eltenix.analytics.internal.backend.repository.BackendIds
import com.eltenix.analytics.internal.backend.repository.ExperimentsResult
import com.eltenix.analytics.internal.backend.repository.ExperimentsUnknown
import com.eltenix.analytics.internal.backend.repository.IdentificationReadError
import com.eltenix.analytics.internal.backend.repository.IdentificationResult
import com.eltenix.analytics.internal.backend.repository.InvolvedExperiment
import com.eltenix.analytics.internal.backend.repository.InvolvedExperimentsOffer
import com.eltenix.analytics.internal.backend.repository.NoOffer
import com.eltenix.analytics.internal.backend.repository.OfferResult
import com.eltenix.analytics.internal.backend.repository.RemoteConfig
import com.eltenix.analytics.internal.backend.repository.ResponseParser
import com.eltenix.analytics.internal.backend.repository.UserData
import com.eltenix.analytics.internal.backend.repository.UserProperties
import com.eltenix.analytics.internal.domain.events.abTests.Experiment
import com.eltenix.analytics.internal.logger.Logger
import org.json.JSONException
import org.json.JSONObject

/**
 * Reads the backend's JSON answers (the shapes the backend stand-in writes):
 * config `{"userCounting", "currencyCount", "paramsCount", "sessionTimeout", "alwaysNeedRequest",
 * "exclude": {code: [names]}}`, each key optional with AnalyticsConfig's default;
 * identification `{"eltenixId", "crossPlatformEltenixId"?, "eltenixIdTimestamp", "userData"?: {...}}`;
 * experiments `{"projectVersion", "userProperties"?: {"country"}, "experiments": [{"id", "projectId"?,
 * "creationDate", "completionDate", "testing", "parameters": [...], "conditions": [...]}]}`;
 * offer `{"experiments": [{"id", "group"}]}`. A body that does not fit gives the error result.
 */
internal class JsonResponseParser : ResponseParser {
    /**
     * A body of just {} gives a config equal to AnalyticsConfig(), since each optX call takes its
     * fallback from the default instance built on the next line.
     */
    override fun parseConfig(result: String): BackendConfig = read(result, ConfigErr) { json ->
        val default = AnalyticsConfig()
        // optJSONObject gives null when exclude is absent or is not an object, and the map is then
        // empty. A code whose value is not an array makes getJSONArray throw, which turns the
        // whole config into ConfigErr. For example, {"exclude": {"ce": []}} gives mapOf("ce" to
        // emptyList()).
        val exclude = json.optJSONObject("exclude")
        AnalyticsConfig(
            userCounting = json.optBoolean("userCounting", default.userCounting),
            currencyCount = json.optInt("currencyCount", default.currencyCount),
            paramsCount = json.optInt("paramsCount", default.paramsCount),
            sessionTimeout = json.optLong("sessionTimeout", default.sessionTimeout),
            alwaysNeedRequest = json.optBoolean("alwaysNeedRequest", default.alwaysNeedRequest),
            exclude = exclude?.keys()?.asSequence()?.associateWith { code ->
                exclude.getJSONArray(code).let { names -> (0 until names.length()).map { names.getString(it) } }
            } ?: emptyMap()
        )
    }

    /**
     * eltenixId and eltenixIdTimestamp are read with getLong, so a body missing either one gives
     * IdentificationReadError. The cross-platform id and userData may be absent.
     */
    override fun parseIdentification(result: String): IdentificationResult = read(result, IdentificationReadError) { json ->
        BackendIds(
            eltenixId = json.getLong("eltenixId"),
            crossPlatformEltenixId = json.longOrNull("crossPlatformEltenixId"),
            eltenixIdTimestamp = json.getLong("eltenixIdTimestamp"),
            userData = json.optJSONObject("userData")?.let {
                // isNull is true both for an absent key and for a JSON null, so either case gives
                // a null field. A present value of the wrong type still throws and fails the whole
                // identification.
                UserData(
                    created = it.longOrNull("created"),
                    isNewUser = if (it.isNull("isNewUser")) null else it.getBoolean("isNewUser"),
                    firstVersion = if (it.isNull("firstVersion")) null else it.getString("firstVersion"),
                    payingCapacity = it.longOrNull("payingCapacity"),
                    paymentsCount = it.longOrNull("paymentsCount"),
                    paymentsSum = if (it.isNull("paymentsSum")) null else it.getDouble("paymentsSum"),
                    subscriptionPaymentsCount = it.longOrNull("subscriptionPaymentsCount"),
                    subscriptionPaymentsSum = if (it.isNull("subscriptionPaymentsSum")) null else it.getDouble("subscriptionPaymentsSum"),
                    subscriptionStatus = it.longOrNull("subscriptionStatus"),
                    channel = it.longOrNull("channel"),
                    campaign = it.longOrNull("campaign")
                )
            }
        )
    }

    /**
     * The experiments array and projectVersion are required. A single bad row makes the whole
     * answer ExperimentsUnknown, and this parser never returns ExperimentsEmpty; an empty array
     * gives a RemoteConfig with no experiments.
     */
    override fun parseExperiments(result: String): ExperimentsResult = read(result, ExperimentsUnknown) { json ->
        val rows = json.getJSONArray("experiments")
        val experiments = (0 until rows.length()).map { i ->
            val row = rows.getJSONObject(i)
            // A missing projectId becomes -1, and a missing testing flag becomes false, which is
            // optBoolean's default. The id and both dates are required.
            Experiment(
                projectId = row.optLong("projectId", -1),
                experimentId = row.getLong("id"),
                creationDate = row.getLong("creationDate"),
                completionDate = row.getLong("completionDate"),
                testing = row.optBoolean("testing"),
                parameters = ParameterJsonParser().parse(row.getJSONArray("parameters")),
                conditions = Experiment.parseConditions(row.getJSONArray("conditions").toString())
            )
        }
        // An absent userProperties object gives null properties. A present object whose country is
        // absent or null gives UserProperties with a null country.
        val properties = json.optJSONObject("userProperties")
        RemoteConfig(
            json.getLong("projectVersion"),
            experiments,
            properties?.let { UserProperties(if (it.isNull("country")) null else it.getString("country")) }
        )
    }

    /**
     * Any unreadable offer body yields NoOffer, not OfferEmpty, which is kept for transport
     * errors. An empty experiments array gives an offer with an empty list.
     */
    override fun parseOffer(result: String): OfferResult = read(result, NoOffer) { json ->
        val rows = json.getJSONArray("experiments")
        InvolvedExperimentsOffer().apply {
            experiments = (0 until rows.length()).map {
                rows.getJSONObject(it).let { row -> InvolvedExperiment(row.getLong("id"), row.getString("group")) }
            }
        }
    }

    /**
     * Only JSONException is caught, so an exception of any other type thrown by a parse lambda
     * reaches the caller. The error value is returned as given, with no copy made.
     */
    private fun <T> read(result: String, error: T, parse: (JSONObject) -> T): T = try {
        parse(JSONObject(result))
    } catch (e: JSONException) {
        Logger.error("[Backend Module] Can't parse backend answer: $result", e)
        error
    }

    /**
     * Returns null when the key is absent or holds JSON null. Otherwise it calls getLong, which
     * throws on a value that cannot be read as a number.
     */
    private fun JSONObject.longOrNull(key: String): Long? = if (isNull(key)) null else getLong(key)
}
