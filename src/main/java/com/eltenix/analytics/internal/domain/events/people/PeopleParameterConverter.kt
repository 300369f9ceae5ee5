/*
 * Extension helpers over PeopleParameter: getValue unwraps any subtype to its raw value, giving
 * null for the empty one, and the two converters coerce between the numeric kinds, falling back to
 * zero for any non-numeric input.
 */
package com.eltenix.analytics.internal.domain.events.people

fun PeopleParameter.getValue(): Any? {
    return when (this) {
        is PeopleParameterDouble -> this.value
        is PeopleParameterEmpty -> null
        is PeopleParameterGender -> this.value
        is PeopleParameterString -> this.value
        is PeopleParameterBoolean -> this.value
        is PeopleParameterLong -> this.value
    }
}

internal fun PeopleParameter.toDoubleParameter(): PeopleParameterDouble =
    when (this) {
        is PeopleParameterDouble -> PeopleParameterDouble(value)
        is PeopleParameterLong -> PeopleParameterDouble(value.toDouble())
        else -> PeopleParameterDouble(0.0)
    }

internal fun PeopleParameter.toLongParameter(): PeopleParameterLong =
    when (this) {
        is PeopleParameterDouble -> PeopleParameterLong(value.toLong())
        is PeopleParameterLong -> PeopleParameterLong(value)
        else -> PeopleParameterLong(0)
    }
