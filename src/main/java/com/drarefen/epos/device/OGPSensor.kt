/*
 * Sensor counterpart of OGPDevice: adds OGP feature queries plus identification, firmware and
 * diagnosis features to a Sensor, without alternative typing. Its getStateFromCommandList uses the
 * same reflective lookup, asking the EPOSAgent feature factory for each declared feature's class
 * and invoking that class's DeviceStateFromCommand-annotated function.
 */
package com.drarefen.epos.device

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.device.annotation.DeviceStateFromCommand
import com.drarefen.epos.device.feature.DiagnosisFeature
import com.drarefen.epos.device.feature.FirmwareFeature
import com.drarefen.epos.device.feature.IdentificationFeature
import com.drarefen.epos.extension.device.attributeValue
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.DeviceState
import org.json.JSONObject
import kotlin.reflect.full.memberFunctions

abstract class OGPSensor(jsonObject: JSONObject): Sensor(jsonObject), IOGPDevice, IdentificationFeature, FirmwareFeature, DiagnosisFeature {

    fun getSubtype(): String = "core:SubType".attributeValue(this)

    /**
     * Method to get the state when executing multiples commands on same device
     */
    override fun getStateFromCommandList(commandList: List<@JvmSuppressWildcards Command>?): List<@JvmSuppressWildcards DeviceState> {
        val deviceStateList: MutableList<DeviceState> = mutableListOf()
        features.forEach { feature ->
            val classFeature = EPOSAgent.getOGPFeatureFactory().getFeature(feature.name)
            // if class != null  then we try to get the method with the annotation DeviceStateFromCommand
            classFeature?.memberFunctions?.firstOrNull { it.annotations.any { annotation -> annotation is DeviceStateFromCommand } }?.let { function ->
                if (classFeature.isInstance(this)) {
                    val result = function.call(this, commandList)
                    if (result is List<*>) {
                        result.forEach {
                        if (it is DeviceState) {
                            deviceStateList.add(it)
                        }
                    }
                }
            }
        }
        }

        // Returns a read-only copy, which is empty when no feature yields states.
        return deviceStateList.toList()
    }
}
