package com.eltenix.analytics.external.abtest

/**
 * The app's callback for the stages of the remote config: the config received, a change about to
 * be applied, and the change applied or refused (with the reason in [onChanged]'s exception).
 */
interface DTDRemoteConfigListener {
    fun onReceived(result: DTDRemoteConfigReceiveResult)

    fun onPrepareToChange()

    /**
     * ex defaults to null, so a Success call can leave it out.
     */
    fun onChanged(result: DTDRemoteConfigChangeResult, ex: Exception? = null)
}
