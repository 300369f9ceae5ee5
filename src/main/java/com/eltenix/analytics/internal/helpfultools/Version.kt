/*
 * Wraps a single version string in a data class, so two instances are equal when their strings are
 * equal.
 */
package com.eltenix.analytics.internal.helpfultools

internal data class Version(val version: String)
