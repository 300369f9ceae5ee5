package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.modues.abtest.ABTestModule

/**
 * Asks the backend for the experiments and for an offer; the answers go to [module]'s handlers.
 */
internal interface IAbTestConfigService {
    /**
     * Set by Core once the module is created.
     */
    var module: ABTestModule?

    fun receiveABConfig()

    /**
     * The result reaches the caller only through module.
     */
    fun receiveAbBackendOffers()
}
