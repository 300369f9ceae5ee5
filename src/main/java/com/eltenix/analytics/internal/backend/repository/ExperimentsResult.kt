package com.eltenix.analytics.internal.backend.repository

import com.eltenix.analytics.internal.domain.events.abTests.Experiment

/**
 * The answer to an experiments request.
 */
sealed class ExperimentsResult

/**
 * The remote config: the project's A/B version, its experiments and the user's properties.
 */
class RemoteConfig internal constructor(
    val projectVersion: Long,
    internal val experiments: List<Experiment>,
    val userProperties: UserProperties? = null
) : ExperimentsResult()

object ExperimentsEmpty : ExperimentsResult()

/**
 * What JsonResponseParser gives when the experiments body is not JSON or lacks a required key.
 */
object ExperimentsUnknown : ExperimentsResult()
