package com.eltenix.analytics.internal.backend

/**
 * One step of a hashCode chain for a Long field: adds the value's hash to the running result and
 * multiplies the sum, e.g. combine(v, r, 31) is 31 * (r + v.hashCode()).
 */
internal object HashCombiner {
    /**
     * Overflow wraps; e.g. combine(1L, 0, 31) is 31 * (0 + 1) = 31.
     */
    fun combine(value: Long, result: Int, multiplier: Int): Int = multiplier * (result + value.hashCode())
}
