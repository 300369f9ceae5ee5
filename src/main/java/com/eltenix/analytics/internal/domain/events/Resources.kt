package com.eltenix.analytics.internal.domain.events

/**
 * Holds a map from name to count; var lets the whole map be replaced after construction.
 */
internal data class Resources constructor(
    var resource: Map<String, Long>,
)
