package com.eltenix.analytics.internal.domain.events.people

class PeopleParameterString(var value: String): PeopleParameter() {
    override fun toString(): String {
        return "PeopleParameterString(value=${value})"
    }

    /**
     * Compared by content. value is mutable, so changing it inside a hashed collection loses the
     * entry.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PeopleParameterString) return false

        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }
}
