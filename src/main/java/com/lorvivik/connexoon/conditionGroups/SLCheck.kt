package com.lorvivik.connexoon.conditionGroups

import com.drarefen.epos.models.ConditionGroupCondition
import org.json.JSONObject

/**
 * One check of the check screen: a state of some devices that must hold (first or second option)
 * before a scenario runs. The options differ by their value (stateValues, same operator) or, when
 * values is not empty, by the value and operator of each entry.
 *
 * @param conditions the conditions of the check's condition group on the server, null when it has none
 */
class SLCheck(
    val key: String,
    val labelRes: Int,
    val optionLabel: Array<String?>,
    private val stateName: String,
    val stateValues: Array<String>,
    val values: List<HashMap<String, String>>,
    private val deviceUrls: List<String>,
    val conditions: List<ConditionGroupCondition>?,
) {
    var isActivated = false
    var isFirstOption = true

    val defaultConditions: List<ConditionGroupCondition>
        get() = conditionsFor(true)

    /** One condition per device, for the first or the second option. */
    fun conditionsFor(firstOption: Boolean): List<ConditionGroupCondition> {
        val option = if (firstOption) 0 else 1
        val value = values.getOrNull(option)?.get("stateValue") ?: stateValues[option]
        val operator = values.getOrNull(option)?.get("operator") ?: "EQUALS"
        return deviceUrls.map {
            ConditionGroupCondition(JSONObject().put("deviceURL", it).put("stateName", stateName)
                .put("stateValue", value).put("operator", operator).put("type", "STATIC"))
        }
    }
}
