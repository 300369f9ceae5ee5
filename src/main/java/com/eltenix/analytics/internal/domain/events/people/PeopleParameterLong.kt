/*
 * Holds a long user property value with value equality: equals checks only the type and value, and
 * hashCode follows value to match.
 */
package com.eltenix.analytics.internal.domain.events.people

class PeopleParameterLong(var value: Long): PeopleParameter() {
    override fun toString(): String {
        return "PeopleParameterLong(value=$value)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PeopleParameterLong) return false

        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }
}
