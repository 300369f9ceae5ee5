/*
 * Marks a people parameter with no value; toJson writes it as JSON null, and toMapParams rebuilds
 * it with a null value.
 */
package com.eltenix.analytics.internal.domain.events.people

class PeopleParameterEmpty(var value: Any? = null): PeopleParameter() {
    override fun toString(): String {
        return "PeopleParameterEmpty(value=$value)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PeopleParameterEmpty) return false

        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        // A null value hashes to 0.
        return value?.hashCode() ?: 0
    }
}
