/*
 * Stores an A/B experiment as a database row. toList turns the fields into named SQL values, with
 * parameters and conditions flattened to JSON array strings, and updateData writes incoming values
 * back into the fields. The companion supplies the matching column list, which also holds an _id
 * column that toList never writes, and parses the conditions JSON back into Condition objects.
 * Serialising and condition parsing log JSON errors and keep whatever was built before the failure
 * instead of throwing. The exception is a conditions string that is not a JSON array at all, which
 * does throw.
 */
package com.eltenix.analytics.internal.domain.events.abTests

import com.eltenix.analytics.internal.backend.repository.ExperimentParameter
import com.eltenix.analytics.internal.backend.repository.json.ParameterJsonParser
import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.containsName
import com.eltenix.analytics.internal.storage.sqlite.BooleanColumn
import com.eltenix.analytics.internal.storage.sqlite.IntegerType
import com.eltenix.analytics.internal.storage.sqlite.JsonType
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter
import com.eltenix.analytics.internal.storage.sqlite.SqlValue
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class Experiment(
    var rowId: Long = -1,
    var projectId: Long = -1,
    var experimentId: Long = -1,
    var creationDate: Long = 0L,
    var updateDate: Long = -1L,
    var completionDate: Long = 0L,
    var testing: Boolean = false,
    var parameters: List<ExperimentParameter> = listOf(),
    var conditions: List<Condition> = listOf()
) : DbModel() {


    /**
     * Maps the model key straight to rowId, which stays at -1 until set.
     */
    override var idKey: Long
        get() = rowId
        set(value) {
            rowId = value
        }

    /**
     * Delegates to the companion so the column list is the same with or without an instance.
     */
    override fun getModelColumnsTypes(): List<SelectParameter> {
        return getColumnTypes()
    }

    /**
     * The order follows getColumnTypes without _id; the row id is not among the written values.
     */
    override fun toList(): List<EventParam> {
        val paramsList = ArrayList<EventParam>()

        paramsList.add(EventParam("projectId", SqlValue.SqlLong(projectId)))
        paramsList.add(EventParam("experimentId", SqlValue.SqlLong(experimentId)))
        paramsList.add(EventParam("creationDate", SqlValue.SqlLong(creationDate)))
        paramsList.add(EventParam("updateDate", SqlValue.SqlLong(updateDate)))
        paramsList.add(EventParam("completionDate", SqlValue.SqlLong(completionDate)))
        paramsList.add(EventParam("isTesting", SqlValue.SqlBoolean(testing)))
        paramsList.add(EventParam("parameters", SqlValue.SqlString(getParametersJsonString())))
        paramsList.add(EventParam("conditions", SqlValue.SqlString(getConditionsJsonString())))
        return paramsList
    }

    private fun getConditionsJsonString(): String {
        val array = JSONArray()
        try {
            for (condition in conditions) {
                array.put(condition.toJson())
            }
        } catch (e: JSONException) {
            Logger.error(
                "When trying to get json string from \n\t[getConditions] method\nan Error has occurred:",
                e
            )
        }
        return array.toString()
    }

    private fun getParametersJsonString(): String {
        val jsonParametersArray = JSONArray()
        try {
            for (parameter in parameters) {
                val jsonParameter = JSONObject()
                jsonParameter.accumulate("key", parameter.key)
                val values = JSONObject()
                for ((key, value) in parameter.values) {
                    values.accumulate(key, value)
                }
                jsonParameter.accumulate("values", values)
                jsonParametersArray.put(jsonParameter)
            }

        } catch (e: JSONException) {

            Logger.error(
                "When trying to get json string from \n\t[getParameters] method\nan Error has occurred:",
                e
            )
        }
        return jsonParametersArray.toString()
    }

    /**
     * Starts from the current field values and overwrites each entry whose name matches an
     * incoming param with a different value. It then reloads every field from that list. Names
     * that toList does not produce, such as _id, are ignored. Each incoming value must be the same
     * SqlValue kind as the column's, or the casts below fail.
     */
    override fun updateData(eventParams: List<EventParam>) {
        val selEventParams = toList()
        eventParams.forEach {
            selEventParams.firstOrNull { eventParam -> eventParam.name == it.name && eventParam.value != it.value }
                ?.apply {
                    value = it.value
                }
        }

        selEventParams.containsName("projectId")?.let { projectId = (it.value as SqlValue.SqlLong).aLong }
        selEventParams.containsName("experimentId")?.let { experimentId = (it.value as SqlValue.SqlLong).aLong }
        selEventParams.containsName("creationDate")?.let { creationDate = (it.value as SqlValue.SqlLong).aLong }
        selEventParams.containsName("updateDate")?.let { updateDate = (it.value as SqlValue.SqlLong).aLong }
        selEventParams.containsName("completionDate")?.let { completionDate = (it.value as SqlValue.SqlLong).aLong }
        selEventParams.containsName("isTesting")?.let { testing = (it.value as SqlValue.SqlBoolean).aBoolean }
        // Parameters and conditions are rebuilt from their JSON text even when unchanged.
        selEventParams.containsName("parameters")?.let {
            parameters =
                ParameterJsonParser().parse(JSONArray((it.value as SqlValue.SqlString).string))
        }
        selEventParams.containsName("conditions")?.let {
            conditions = parseConditions((it.value as SqlValue.SqlString).string)
        }
    }

    companion object ExperimentCodec {

        /**
         * _id comes first; every other name here matches a name written by toList, in the same
         * order.
         */
        fun getColumnTypes(): List<SelectParameter> = listOf(
            SelectParameter("_id", IntegerType),
            SelectParameter("projectId", IntegerType),
            SelectParameter("experimentId", IntegerType),
            SelectParameter("creationDate", IntegerType),
            SelectParameter("updateDate", IntegerType),
            SelectParameter("completionDate", IntegerType),
            SelectParameter("isTesting", BooleanColumn),
            SelectParameter("parameters", JsonType),
            SelectParameter("conditions", JsonType)
        )

        /** This method parse json string and convert it to conditions.
         * @param paramString The json string with the conditions.
         */
        fun parseConditions(paramString: String): List<Condition> {
            // This sits outside the try, so text that is not a JSON array throws to the caller
            // instead of being logged.
            val data = JSONArray(paramString)
            val conditions = ArrayList<Condition>()

            try {
                for (i in 0 until data.length()) {
                    val searchPath = ArrayList<String>()
                    // An element that is not an object throws and ends the loop; conditions parsed
                    // before it are still returned.
                    val obj = data.get(i) as JSONObject
                    var code: String? = null
                    var conditionType: ConditionType? = null
                    var comparison: Comparison? = null

                    if (!obj.isNull("code")) code = obj.getString("code")

                    if (!obj.isNull("searchPath")) {
                        val searchPathArray = obj.getJSONArray("searchPath")
                        for (j in 0 until searchPathArray.length()) {
                            // Non-string entries are skipped, so ["a", 3] yields a path of just
                            // "a".
                            if (searchPathArray.get(j) is String)
                                searchPath.add(searchPathArray.get(j) as String)
                        }
                    }

                    if (!obj.isNull("conditionsType")) {
                        val conditionsStringType = obj.getString("conditionsType")
                        // Matched case-insensitively against each ConditionType's conditionName.
                        // No match leaves it null, which drops the condition.
                        conditionType =
                            ConditionType.values().firstOrNull { it.conditionName.equals(conditionsStringType, true) }
                    }

                    if (!obj.isNull("comparison")) {
                        val comparisonObj = obj.getJSONObject("comparison")


                        // Both key and value must be present; if either is missing, comparison
                        // stays null.
                        if (!comparisonObj.isNull("key") && !comparisonObj.isNull("value")) {
                            val key = comparisonObj.getString("key")
                            val value = comparisonObj.getString("value")
                            comparison = Comparison(key, value)
                        } else {
                            comparison = null
                        }
                    }

                    // Elements that lack any of the four parts, or whose path is empty or has only
                    // non-string entries, are skipped silently rather than failing.
                    if (code != null && comparison != null && conditionType != null && searchPath.isNotEmpty()) {
                        val condition = Condition(code, searchPath, conditionType, comparison)
                        conditions.add(condition)
                    }
                }
            } catch (e: Exception) {
                Logger.error("parseConditionsParam ", e)
            }

            return conditions
        }
    }
}
