package com.eltenix.analytics.internal.platform.repository.android

/**
 * A size in pixels.
 */
internal data class Size(val width: Int, val height: Int)
