package com.eltenix.analytics.internal.domain.events.currencyAccrual

/**
 * How a resource was come by; [value] matches DTDAccrualType's value for Earned and Bought.
 */
internal enum class ResourceType(val value: Int) {
    /**
     * These values are stored in LevelResource rows. Renumbering them changes how existing rows
     * read back.
     */
    Earned(0),
    Bought(1),
    Spent(2)
}
