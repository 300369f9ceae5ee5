package com.eltenix.analytics.internal.backend

/**
 * The answer to an analytics config request.
 */
sealed class BackendConfig

/**
 * The config that the backend gave: [exclude] maps an event code to the names excluded from it,
 * an empty list excluding the whole code.
 */
data class AnalyticsConfig(
    val userCounting: Boolean = true,
    val currencyCount: Int = 100,
    val paramsCount: Int = 20,
    val sessionTimeout: Long = 600000L,
    val alwaysNeedRequest: Boolean = false,
    val exclude: Map<String, List<String>> = emptyMap()
) : BackendConfig()

/**
 * Given by JsonResponseParser when the config body is not JSON or an exclude entry is not an
 * array.
 */
object ConfigErr : BackendConfig()

object ConfigNoConnection : BackendConfig()
