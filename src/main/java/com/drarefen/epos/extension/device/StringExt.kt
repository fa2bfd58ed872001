package com.drarefen.epos.extension.device

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.EPConstant
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.DeviceAttribute
import com.drarefen.epos.models.DeviceState
import org.json.JSONArray
import org.json.JSONObject

// In the functions on a device, the receiver is the name of a state or attribute.

/**
 * The device's state of this name, or null.
 */
fun String.state(device: Device): DeviceState? = device.findStateWithName(this)

/**
 * The value of the device's state of this name, or "" when it has none.
 */
fun String.stateValue(device: Device): String = state(device)?.value ?: ""

/**
 * The value of the state parsed by the constant, or the constant's value when the state is missing or does not
 * parse.
 */
fun <T> String.stateValue(device: Device, constant: EPConstant.ConstantData<T>): T =
    stateValue(device).takeIf { it.isNotEmpty() }
        ?.let { runCatching { constant.format(it) }.getOrNull() }
        ?: constant.value

/**
 * The state of this name that the action predicts for the device, or null (no action, or none predicted).
 */
fun String.stateFrom(device: Device, action: Action?): DeviceState? =
    action?.let { device.getStateFromAction(it) }?.firstOrNull { it.name.equals(this, ignoreCase = true) }

fun String.stateValueFrom(device: Device, action: Action?): String = stateFrom(device, action)?.value ?: ""

fun String.attribute(device: Device): DeviceAttribute? = device.findAttributeWithName(this)

/**
 * The value of the device's attribute of this name, or "" when it has none.
 */
fun String.attributeValue(device: Device): String = attribute(device)?.value ?: ""

fun String.toSafeJSONArray(default: JSONArray = JSONArray()): JSONArray =
    runCatching { JSONArray(this) }.getOrDefault(default)

fun String.toSafeJSONObject(default: JSONObject = JSONObject()): JSONObject = runCatching { JSONObject(this) }.getOrDefault(default)

/**
 * true or false, ignoring case; any other text gives the default.
 */
fun String.toSafeBoolean(default: Boolean): Boolean = toBooleanStrictOrNull() ?: lowercase().toBooleanStrictOrNull() ?: default

fun String.toSafeInt(default: Int): Int = toIntOrNull() ?: default

fun String.toSafeFloat(default: Float = EPConstant.FLOAT.value): Float = toFloatOrNull() ?: default
