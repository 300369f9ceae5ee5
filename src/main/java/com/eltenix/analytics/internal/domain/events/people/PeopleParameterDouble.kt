/*
 * Holds a mutable Double people parameter with value-based equality.
 */
package com.eltenix.analytics.internal.domain.events.people

class PeopleParameterDouble(var value: Double): PeopleParameter() {
    override fun toString(): String {
        return "PeopleParameterDouble(value=$value)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PeopleParameterDouble) return false

        // Uses compareTo rather than ==, so NaN equals NaN while 0.0 and -0.0 differ, which
        // matches Double.hashCode.
        if (value.compareTo(other.value) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }
}
