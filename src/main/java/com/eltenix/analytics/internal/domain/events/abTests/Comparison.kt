package com.eltenix.analytics.internal.domain.events.abTests

/**
 * How the value found by a condition is compared with [value]: [key] is one of eq, neq, gt, gte,
 * lt, lte (by number, by version for names ending in "version", else by text) or contains (text).
 */
internal data class Comparison(val key: String, val value: String)
