/*
 * Reads the fields of a device's JSON description into strings, lists and model objects, with one
 * static method per field so Java callers can use them too. Every method accepts null input and
 * then returns an empty string, an empty list, or an AdditionalProperties built from defaults, so
 * callers never get null back. Widget and UI class names are looked up on the device object first
 * and then inside its "definition" object. State and attribute lists are parsed from arrays passed
 * in directly, while command, state and UI definitions are found by key in the definition object.
 * Missing keys fall back to the org.json defaults of empty text and false.
 */
package com.drarefen.epos.extension.device

import android.text.TextUtils
import com.drarefen.epos.enums.UiClassifier
import com.drarefen.epos.extension.asStringList
import com.drarefen.epos.models.AdditionalProperties
import com.drarefen.epos.models.DeviceAttribute
import com.drarefen.epos.models.DeviceCommandDefinition
import com.drarefen.epos.models.DeviceState
import com.drarefen.epos.models.DeviceStateDefinition
import kotlin.jvm.JvmStatic
import org.json.JSONArray
import org.json.JSONObject

object DeviceParser {

    @JvmStatic
    fun parseDeviceUrl(jsonObject: JSONObject?): String {
        // optString returns "" for a missing key, and the elvis covers a null object, so the
        // result is never null.
        return jsonObject?.optString("deviceURL") ?: ""
    }

    @JvmStatic
    fun parseControllable(jsonObject: JSONObject?): String {
        return jsonObject?.optString("controllableName") ?: ""
    }

    @JvmStatic
    fun parseWidgetName(jsonObject: JSONObject?): String {
        if (jsonObject == null) return ""
        var result: String = jsonObject.optString("widget")
        // Falls back to the definition, so {"definition":{"widgetName":"X"}} with no "widget" key
        // gives "X"; when both are missing the result is "".
        if (TextUtils.isEmpty(result)) {
            val definition: JSONObject? = jsonObject.optJSONObject("definition")
            if (definition != null) {
                result = definition.optString("widgetName")
            }
        }
        return result
    }

    @JvmStatic
    fun parseUiClassName(jsonObject: JSONObject?): String {
        if (jsonObject == null) return ""
        var result: String = jsonObject.optString("uiClass")
        // Same fallback as the widget name, but the key is "uiClass" at both levels.
        if (TextUtils.isEmpty(result)) {
            val definition: JSONObject? = jsonObject.optJSONObject("definition")
            if (definition != null) {
                result = definition.optString("uiClass")
            }
        }
        return result
    }

    @JvmStatic
    fun parseDeviceStates(jsonState: JSONArray?): List<DeviceState> {
        if (jsonState == null) return emptyList()
        // The array length is only a capacity hint. Entries that are not objects are skipped, so
        // the list can be shorter than the array.
        val deviceStates = ArrayList<DeviceState>(jsonState.length())
        for (index in 0 until jsonState.length()) {
            val jsonObject: JSONObject? = jsonState.optJSONObject(index)
            if (jsonObject != null) {
                deviceStates.add(DeviceState(jsonObject))
            }
        }
        return deviceStates
    }

    @JvmStatic
    fun parseDeviceAttributes(jsonAttributes: JSONArray?): List<DeviceAttribute> {
        if (jsonAttributes == null) return emptyList()
        // Skips non-object entries in the same way as the state list.
        val deviceAttributes = ArrayList<DeviceAttribute>(jsonAttributes.length())
        for (index in 0 until jsonAttributes.length()) {
            val jsonObject: JSONObject? = jsonAttributes.optJSONObject(index)
            if (jsonObject != null) {
                deviceAttributes.add(DeviceAttribute(jsonObject))
            }
        }
        return deviceAttributes
    }

    @JvmStatic
    fun parseDeviceCommandDefinition(jsonDefinition: JSONObject?): List<DeviceCommandDefinition> {
        // The return inside the elvis ends the method early when the definition or its "commands"
        // array is missing.
        val commands: JSONArray = jsonDefinition?.optJSONArray("commands") ?: return emptyList()
        val definitions: MutableList<DeviceCommandDefinition> = mutableListOf()
        for (index in 0 until commands.length()) {
            // Unlike states and attributes, a non-object entry is replaced by an empty object, so
            // there is one definition for each array slot.
            val jsonObject: JSONObject = commands.optJSONObject(index) ?: JSONObject()
            definitions.add(DeviceCommandDefinition(jsonObject))
        }
        return definitions
    }

    @JvmStatic
    fun parseDeviceStateDefinition(jsonDefinition: JSONObject?): List<DeviceStateDefinition> {
        val states: JSONArray = jsonDefinition?.optJSONArray("states") ?: return emptyList()
        val definitions: MutableList<DeviceStateDefinition> = mutableListOf()
        for (index in 0 until states.length()) {
            // As with commands, each slot yields one definition, with an empty object standing in
            // for non-object entries.
            val jsonObject: JSONObject = states.optJSONObject(index) ?: JSONObject()
            definitions.add(DeviceStateDefinition(jsonObject))
        }
        return definitions
    }

    @JvmStatic
    fun parseUiClassifier(jsonDefinition: JSONObject?): List<UiClassifier> {
        val classifiers: JSONArray = jsonDefinition?.optJSONArray("uiClassifiers") ?: return emptyList()
        val uiClassifiers: MutableList<UiClassifier> = mutableListOf()
        for (index in 0 until classifiers.length()) {
            // Every slot becomes one classifier, so the list has the array's length; each value is
            // read as text whatever its JSON type.
            val value: String = classifiers.optString(index)
            uiClassifiers.add(UiClassifier.fromString(value))
        }
        return uiClassifiers
    }

    @JvmStatic
    fun parseUiProfiles(jsonDefinition: JSONObject?): List<String> {
        // A missing definition or "uiProfiles" key gives an empty list.
        return jsonDefinition?.optJSONArray("uiProfiles")?.asStringList() ?: emptyList()
    }

    @JvmStatic
    fun parseAdditionalProperties(jsonObject: JSONObject?): AdditionalProperties {
        // A missing "additionalProperties" block becomes an empty object, so familyId and
        // defaultFamilyId become "" and every flag becomes false.
        val additionalProperties: JSONObject =
            jsonObject?.optJSONObject("additionalProperties") ?: JSONObject()

        val familyId: String = additionalProperties.optString("familyId")
        val defaultFamilyId: String =
            additionalProperties.optString("defaultFamilyId")
        val canLinkContactSensor: Boolean =
            additionalProperties.optBoolean("canLinkContactSensor")
        val isLinkableContactSensor: Boolean =
            additionalProperties.optBoolean("isLinkableContactSensor")
        val canInvertSensorState: Boolean =
            additionalProperties.optBoolean("canInvertSensorState")
        val isElectricityConsumptionSensor: Boolean =
            additionalProperties.optBoolean("isElectricityConsumptionSensor")
        val canExcludeFromBulkActions: Boolean =
            additionalProperties.optBoolean("canExcludeFromBulkActions")
        val canUseSilentMode: Boolean =
            additionalProperties.optBoolean("canUseSilentMode")
        val canUseRgbPresets: Boolean =
            additionalProperties.optBoolean("canUseRgbPresets")

        // Arguments are passed by position, so this order must match the AdditionalProperties
        // constructor.
        return AdditionalProperties(
            familyId, defaultFamilyId, canLinkContactSensor, isLinkableContactSensor,
            canInvertSensorState, isElectricityConsumptionSensor, canExcludeFromBulkActions,
            canUseSilentMode, canUseRgbPresets
        )
    }
}
