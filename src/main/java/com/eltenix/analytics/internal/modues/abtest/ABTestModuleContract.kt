package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.internal.modues.observers.ModuleObserver

/**
 * What the app reaches of the A/B module: the remote config and its activation and reset.
 */
interface ABTestModuleContract : ModuleObserver {
    val config: Map<String, Any>

    fun activate()

    fun resetConfiguration()
}
