/*
 * Wraps a DTDGender as a people parameter; toMapParams creates one only for the gender key, and
 * equality and hash follow the wrapped enum constant.
 */
package com.eltenix.analytics.internal.domain.events.people

import com.eltenix.analytics.external.people.DTDGender

class PeopleParameterGender(var value: DTDGender): PeopleParameter() {
    override fun toString(): String {
        return "PeopleParameterGender(value=$value)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PeopleParameterGender) return false

        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }
}
