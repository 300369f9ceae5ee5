/*
 * Covers people properties of every parameter kind. A PeopleCard stores them as a JSON column that
 * toMapParams reads back equal. A PropertiesEvent writes each kind as its raw JSON value, writes
 * PeopleParameterEmpty as JSON null, and writes a null property map as a null "parameters".
 */
package com.eltenix.analytics.internal.domain.events.people

import com.eltenix.analytics.external.people.DTDGender
import com.eltenix.analytics.internal.storage.containsName
import com.eltenix.analytics.internal.storage.sqlite.SqlValue
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PeopleCardTest {
    /**
     * There is one entry per parameter kind; linkedMapOf keeps their order stable.
     */
    private val properties = linkedMapOf(
        "age" to PeopleParameterLong(30),
        "score" to PeopleParameterDouble(2.5),
        "gender" to PeopleParameterGender(DTDGender.Female),
        "name" to PeopleParameterString("Ann"),
        "vip" to PeopleParameterBoolean(true),
        "city" to PeopleParameterEmpty()
    )

    @Test
    fun storedJsonReadsBackAsTheSameProperties() {
        // containsName finds the "json" column among the card's SQL values; !! fails the test if
        // the column is missing.
        val json = PeopleCard(userId = 3, properties = properties).toList().containsName("json")!!.value
        assertEquals(properties, toMapParams((json as SqlValue.SqlString).string))
    }

    @Test
    fun propertiesEventWritesEachKindAsItsRawValue() {
        val event = PropertiesEvent(4, 100L, properties, listOf("forest"))
        val parameters = JSONObject(event.json).getJSONObject("parameters")
        assertEquals(30, parameters.getInt("age"))
        assertEquals(2.5, parameters.getDouble("score"), 0.0)
        // Gender is written as its DTDGender value string, not as the enum name.
        assertEquals(DTDGender.Female.value, parameters.getString("gender"))
        assertEquals("Ann", parameters.getString("name"))
        assertTrue(parameters.getBoolean("vip"))
        assertTrue(parameters.has("city") && parameters.isNull("city"))
    }

    @Test
    fun propertiesEventWithoutPropertiesSendsNullParameters() {
        val json = JSONObject(PropertiesEvent(4, 100L, null, null).json)
        assertTrue(json.has("parameters") && json.isNull("parameters"))
    }
}
