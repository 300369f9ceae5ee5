/*
 * Checks how an A/B test Condition is read from JSON and matched against an EventObject. The
 * fixture event has code "lu" and a nested body. A condition names an event code, a path into that
 * body, and a Comparison of an operator key with a text value. Parsing drops incomplete entries,
 * and numbers and dotted versions compare by value rather than as text. A different event code, or
 * a path that reaches no value, never matches.
 */
package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.domain.events.abTests.Comparison
import com.eltenix.analytics.internal.domain.events.abTests.Condition
import com.eltenix.analytics.internal.domain.events.abTests.ConditionType
import com.eltenix.analytics.internal.domain.events.abTests.Experiment
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConditionMatchTest {
    private val event = EventObject("lu", JSONObject("""{"level": 5, "app": {"appVersion": "1.10", "name": "Space Run"}}"""))

    /**
     * Builds an event-type condition whose code defaults to the fixture's "lu", so only a
     * code-mismatch test needs to pass a code.
     */
    private fun condition(path: List<String>, key: String, value: String, code: String = "lu") =
        Condition(code, path, ConditionType.Event, Comparison(key, value))

    @Test
    fun parseConditionsKeepsCompleteEntriesOnly() {
        val complete = condition(listOf("app", "name"), "contains", "Run")
        // Of these three entries only the first survives: one has an unknown conditionsType and
        // one an empty searchPath. Each copy is rebuilt from text, so put changes the copy, not
        // what complete.toJson() returned.
        val array = JSONArray()
            .put(complete.toJson())
            .put(JSONObject(complete.toJson().toString()).put("conditionsType", "unknown"))
            .put(JSONObject(complete.toJson().toString()).put("searchPath", JSONArray()))
        val parsed = Experiment.parseConditions(array.toString())
        assertEquals(1, parsed.size)
        // Comparing JSON text shows that the parsed entry round-trips unchanged.
        assertEquals(complete.toJson().toString(), parsed[0].toJson().toString())
        assertTrue(parsed[0].matches(event))
    }

    @Test
    fun comparesNumbersVersionsAndText() {
        assertTrue(condition(listOf("level"), "gte", "5").matches(event))
        // level is 5, so gte holds and gt does not.
        assertFalse(condition(listOf("level"), "gt", "5").matches(event))
        // Versions by segment: 1.10 is after 1.9 and before 2.0.
        assertTrue(condition(listOf("app", "appVersion"), "gt", "1.9").matches(event))
        assertTrue(condition(listOf("app", "appVersion"), "lt", "2.0").matches(event))
        assertTrue(condition(listOf("app", "name"), "neq", "Other").matches(event))
    }

    @Test
    fun otherCodeOrMissingValueNeverMatches() {
        assertFalse(condition(listOf("level"), "eq", "5", code = "ce").matches(event))
        // neq against a path with no value is false, so a missing value does not count as "not
        // equal".
        assertFalse(condition(listOf("app", "missing"), "neq", "x").matches(event))
    }
}
