package com.eltenix.analytics.internal.platform.repository

import android.content.Context
import com.eltenix.analytics.internal.platform.repository.android.AndroidContextProvider

/**
 * Holds the context provider that the advertising id lookup reads.
 */
internal class ContextRepository(context: Context) {
    /**
     * The context is passed on as given; the provider reads services and package info through it.
     */
    val value = AndroidContextProvider(context)
}
