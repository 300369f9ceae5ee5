/*
 * Holds one row as params; findValue returns the first matching name's value, or null when none
 * matches.
 */
package com.eltenix.analytics.internal.storage.sqlite

import com.eltenix.analytics.internal.storage.EventParam

data class SelectRecords(val data: List<EventParam>) {
    fun findValue(name: String): SqlValue? {
        return data.find {
            it.name == name
        }?.value
    }
}
