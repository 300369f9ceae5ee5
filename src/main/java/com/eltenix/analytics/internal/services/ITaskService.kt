package com.eltenix.analytics.internal.services

/**
 * The two waits of the A/B module: for the config and for the offer and activation.
 */
internal interface ITaskService {
    /**
     * The wait for the config.
     */
    val configTask: IHoldUpTask
    /**
     * The wait for the offer and activation.
     */
    val activationTask: IHoldUpTask
}

/**
 * A wait of [holdUpTime] seconds that runs its block on the incoming queue when it runs out.
 */
internal interface IHoldUpTask {
    /**
     * In seconds; a Double, so fractions of a second are allowed.
     */
    val holdUpTime: Double

    /**
     * True while launched and neither stopped nor run out.
     */
    fun isTimeoutValid(): Boolean

    fun launchTask(block: () -> Unit)

    fun stopTask()
}
