package com.eltenix.analytics.internal.modues.observers

/**
 * A module that follows the app's foreground and background.
 */
interface ModuleObserver {
    fun startActivity()

    fun stopActivity()

    /**
     * Does nothing by default, so only modules that use the id override it.
     */
    fun notifyEltenixId() {}
}
