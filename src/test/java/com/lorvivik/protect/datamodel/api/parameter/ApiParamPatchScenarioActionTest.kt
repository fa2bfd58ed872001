/*
 * Checks, through one plain Moshi instance, that the arm, disarm and alarm patch bodies map to and
 * from the keys device_id and scenario_*_action, that unknown keys are skipped, and that a missing
 * key or a null value is refused.
 */
package com.lorvivik.protect.datamodel.api.parameter

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Test

class ApiParamPatchScenarioActionTest {

    private val moshi = Moshi.Builder().build()

    @Test
    fun bodiesAreReadAndWrittenThroughTheirAdapters() {
        val arm = moshi.adapter(ApiParamPatchScenarioArmAction::class.java)
        // The JSON string "total" has to read as the TOTAL constant, so the enum's JSON names are
        // lowercase.
        val body = """{"device_id":"d1","scenario_arm_action":"total"}"""
        assertEquals(ApiParamPatchScenarioArmAction("d1", GenericSecurityScenariosAction.TOTAL), arm.fromJson(body))
        // Compared as a whole string, so the writer must put device_id first and add no spaces.
        assertEquals(body, arm.toJson(ApiParamPatchScenarioArmAction("d1", GenericSecurityScenariosAction.TOTAL)))
        // The keys come in another order, with an extra key holding an array, and must still read.
        assertEquals(
            ApiParamPatchScenarioDisarmAction("d2", GenericSecurityScenariosAction.DISARM),
            moshi.adapter(ApiParamPatchScenarioDisarmAction::class.java)
                .fromJson("""{"other":[1],"scenario_disarm_action":"disarm","device_id":"d2"}""")
        )
        assertEquals(
            """{"device_id":"d3","scenario_alarm_action":"alarm"}""",
            moshi.adapter(ApiParamPatchScenarioAlarmAction::class.java)
                .toJson(ApiParamPatchScenarioAlarmAction("d3", GenericSecurityScenariosAction.ALARM))
        )
    }

    @Test(expected = JsonDataException::class)
    fun missingKeyIsRefused() {
        // The alarm action key is absent, so reading must throw JsonDataException instead of
        // filling in a default.
        moshi.adapter(ApiParamPatchScenarioAlarmAction::class.java).fromJson("""{"device_id":"d1"}""")
    }

    @Test(expected = JsonDataException::class)
    fun nullValueIsRefused() {
        // An explicit null for device_id must be refused in the same way.
        moshi.adapter(ApiParamPatchScenarioArmAction::class.java)
            .fromJson("""{"device_id":null,"scenario_arm_action":"total"}""")
    }
}
