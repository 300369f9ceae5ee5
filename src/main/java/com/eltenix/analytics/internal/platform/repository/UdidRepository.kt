package com.eltenix.analytics.internal.platform.repository

import android.content.Context

/**
 * Holds the Huawei advertising id provider.
 */
internal class UdidRepository(context: Context) {
    /**
     * The provider takes the application context itself.
     */
    val value = HuaweiTokenProvider(context)
}
