package com.eltenix.analytics.internal.domain.events

/**
 * An analytics event: its short type code and its JSON form, as stored and sent in reports.
 */
interface Event {
    /**
     * Each event here also writes this code under the "code" key of its json.
     */
    val code: String
    val json: String
}
