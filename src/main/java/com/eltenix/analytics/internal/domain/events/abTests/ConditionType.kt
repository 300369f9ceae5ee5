package com.eltenix.analytics.internal.domain.events.abTests

/**
 * Where a condition is matched: [Audience] on the audience sources (the audience context, the
 * people properties "pl" event and the backend's user data), [Event] on each added event.
 */
internal enum class ConditionType(val conditionName: String) {
    /**
     * conditionName is the "conditionsType" value that Condition.toJson writes.
     */
    Audience("audience"),
    Event("event")
}
