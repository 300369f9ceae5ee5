package com.eltenix.analytics.internal.domain.events.people

/**
 * A user property value; each case holds one kind of value (see getValue and toJson).
 */
sealed class PeopleParameter
