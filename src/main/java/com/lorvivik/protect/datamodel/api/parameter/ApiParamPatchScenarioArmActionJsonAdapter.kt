/*
 * Converts ApiParamPatchScenarioArmAction to and from a JSON object with keys device_id and
 * scenario_arm_action. Both keys are required when reading, and both are written in a fixed order
 * when writing.
 */
package com.lorvivik.protect.datamodel.api.parameter

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ApiParamPatchScenarioArmActionJsonAdapter(moshi: Moshi) : JsonAdapter<ApiParamPatchScenarioArmAction>() {
    /**
     * selectName returns the index in this list: 0 for device_id and 1 for scenario_arm_action.
     * The when branches depend on that order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("device_id", "scenario_arm_action")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "deviceId")
    private val scenarioActionAdapter: JsonAdapter<GenericSecurityScenariosAction> = moshi.adapter(GenericSecurityScenariosAction::class.java, emptySet(), "scenarioAction")

    /**
     * Capacity 52 matches the result: 21 prefix characters plus 30 for the class name plus 1 for
     * the closing parenthesis.
     */
    override fun toString(): String = StringBuilder(52)
        .append("GeneratedJsonAdapter(").append("ApiParamPatchScenarioArmAction").append(')')
        .toString()

    override fun fromJson(reader: JsonReader): ApiParamPatchScenarioArmAction {
        var deviceId: String? = null
        var scenarioAction: GenericSecurityScenariosAction? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // If a key appears twice, the later value replaces the earlier one.
            when (reader.selectName(this.options)) {
                0 -> {
                    // An explicit JSON null for a known key throws unexpectedNull immediately,
                    // instead of waiting for the end of the object.
                    deviceId =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("deviceId", "device_id", reader)
                }
                1 -> {
                    scenarioAction =
                        scenarioActionAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("scenarioAction", "scenario_arm_action", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping only the name would leave the value in place, and the next hasNext
                    // or selectName would misread it.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Any local still null means the key was absent from the object, so missingProperty is
        // thrown.
        return ApiParamPatchScenarioArmAction(
            deviceId = deviceId ?: throw Util.missingProperty("deviceId", "device_id", reader),
            scenarioAction = scenarioAction
                ?: throw Util.missingProperty("scenarioAction", "scenario_arm_action", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ApiParamPatchScenarioArmAction?) {
        // Writing null directly is refused. Callers wanting null output need the nullSafe()
        // wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("device_id")
        stringAdapter.toJson(writer, value_.deviceId)
        writer.name("scenario_arm_action")
        scenarioActionAdapter.toJson(writer, value_.scenarioAction)
        writer.endObject()
    }
}
