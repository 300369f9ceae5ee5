/*
 * Holds a boolean user property value with value equality: instances with the same value are equal
 * and hash alike, so they work as set members or map keys.
 */
package com.eltenix.analytics.internal.domain.events.people

class PeopleParameterBoolean(var value: Boolean): PeopleParameter() {
    override fun toString(): String {
        return "PeopleParameterBoolean(value=$value)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PeopleParameterBoolean) return false

        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }
}
