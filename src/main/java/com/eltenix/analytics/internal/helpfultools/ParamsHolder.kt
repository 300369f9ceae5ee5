/*
 * Holds one replaceable map of parameters, keyed by string with values of any type.
 */
package com.eltenix.analytics.internal.helpfultools

internal class ParamsHolder {
    var parameters = mapOf<String, Any>()
}
