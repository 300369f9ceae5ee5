/*
 * Wraps a mutable reference to a map of string keys to Long values.
 */
package com.eltenix.analytics.internal.domain.events

data class ResourcesEvent constructor(
    var resources: Map<String, Long>,
)
