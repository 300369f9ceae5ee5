package com.eltenix.analytics.internal.managers

/**
 * The owner of the store or platform the app runs under; device ids are sent for all but Other.
 */
enum class DTDPlatformOwner {
    Google,
    Huawei,
    Amazon,
    /**
     * Other is the one owner for which device ids are not sent.
     */
    Other
}
