package com.eltenix.analytics.external.analytics

/**
 * How a currency was received; value matches the ResourceType of the same name.
 */
enum class DTDAccrualType(val value: Int) {
    /**
     * Keep 0 and 1 equal to the ResourceType values of the same name.
     */
    Earned(0),
    Bought(1)
}

/**
 * The currency type code a currency accrual is stored and sent under; any value other than
 * Bought's is "earned".
 */
internal fun getAccrualType(value: Int): String =
    if (value == DTDAccrualType.Bought.value) "bought" else "earned"
