package com.lorvivik.connexoon.conditionGroups

import com.drarefen.epos.extension.request
import com.drarefen.epos.manager.ConditionGroupManager
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.models.ConditionGroup
import com.lorvivik.connexoon.Connexoon
import com.lorvivik.connexoon.R
import com.lorvivik.connexoon.manager.ConnexoonManager
import org.json.JSONArray
import org.json.JSONObject

/**
 * The app's local checks (condition groups) that a scenario is evaluated against before it runs.
 * LoginManager starts it after each login of a real account; the checks themselves come with the
 * condition-group screen (ConditionGroupFragment).
 */
class LocalConditionGroupManager private constructor() : ConnexoonManager() {

    interface ConditionGroupSyncListener {
        fun onSyncDone()
    }

    override fun initialize() {
    }

    override fun clear() {
    }

    fun createDefaultTriggers(force: Boolean) {
    }

    /**
     * The checks that the setup's devices allow, each with its condition group's conditions when the
     * server has one (found by the check's key in its metadata).
     */
    fun getAllConditions(): List<SLCheck> = CHECKS.mapNotNull { check ->
        val urls = DeviceManager.getInstance().devices.filter { it.getValueForDeviceStateName(check.stateName).isNotEmpty() }
            .map { it.deviceUrl }
        if (urls.isEmpty()) return@mapNotNull null
        val context = Connexoon.CONTEXT
        SLCheck(check.key, check.labelRes, arrayOf(context.getString(check.optionRes[0]), context.getString(check.optionRes[1])),
            check.stateName, check.stateValues, check.values.map { HashMap(it) }, urls, groupOf(check.key)?.conditions)
    }

    /**
     * Writes the checks to the server: an active check creates or updates its condition group with
     * the chosen option, an inactive one deletes it. The listener hears once every answer is in.
     */
    fun syncTrigger(checks: List<SLCheck>, listener: ConditionGroupSyncListener) {
        val manager = ConditionGroupManager.getInstance()
        val requests = checks.mapNotNull { check ->
            val group = groupOf(check.key)
            when {
                check.isActivated -> ConditionGroup(JSONObject().put("oid", group?.oid ?: "")
                    .put("label", Connexoon.CONTEXT.getString(check.labelRes)).put("metadata", metadataOf(check.key))
                    .put("conditions", JSONArray(check.conditionsFor(check.isFirstOption).map { it.toJSONObject() })))
                    .let { if (group == null) manager.createConditionGroup(it) else manager.updateConditionGroup(it) }
                group != null -> manager.deleteConditionGroup(group.oid)
                else -> null
            }
        }
        var left = requests.size
        val answered = { if (--left == 0) listener.onSyncDone() }
        if (left == 0) listener.onSyncDone()
        requests.forEach { it.request({ answered() }, { _, _ -> answered() }) }
    }

    private fun groupOf(key: String): ConditionGroup? =
        ConditionGroupManager.getInstance().conditions.firstOrNull { it.metadata == metadataOf(key) }

    private fun metadataOf(key: String) = JSONObject().put("connexoonCheck", key).toString()

    private class Check(
        val key: String, val labelRes: Int, val optionRes: IntArray, val stateName: String,
        val stateValues: Array<String>, val values: List<Map<String, String>> = emptyList(),
    )

    companion object {
        @JvmStatic
        val instance: LocalConditionGroupManager by lazy { LocalConditionGroupManager() }

        /** Screens closed or open; sunny (above 20000 lux) or cloudy. */
        private val CHECKS = listOf(
            Check("screens", R.string.connexoon_check_screens,
                intArrayOf(R.string.connexoon_check_screens_closed, R.string.connexoon_check_screens_open),
                "core:OpenClosedState", arrayOf("closed", "open")),
            Check("sun", R.string.connexoon_check_sun,
                intArrayOf(R.string.connexoon_check_sun_sunny, R.string.connexoon_check_sun_cloudy),
                "core:LuminanceState", arrayOf("20000", "20000"), listOf(
                    mapOf("stateValue" to "20000", "operator" to "GREATER_THAN"),
                    mapOf("stateValue" to "20000", "operator" to "LOWER_THAN"))),
        )
    }
}
