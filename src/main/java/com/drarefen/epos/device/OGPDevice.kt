/*
 * Base class for devices that combine the OGP feature queries with alternative typing, diagnosis,
 * firmware and identification features. getStateFromCommandList turns a batch of commands into
 * device states. For each declared feature, it asks the EPOSAgent feature factory for that
 * feature's class. It then reflectively calls the member function of that class annotated with
 * DeviceStateFromCommand on this device.
 */
package com.drarefen.epos.device

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.device.annotation.DeviceStateFromCommand
import com.drarefen.epos.device.feature.AlternativeTypingFeature
import com.drarefen.epos.device.feature.DiagnosisFeature
import com.drarefen.epos.device.feature.FirmwareFeature
import com.drarefen.epos.device.feature.IdentificationFeature
import com.drarefen.epos.extension.device.attributeValue
import com.drarefen.epos.models.AlternativeNode
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.DeviceState
import org.json.JSONObject
import kotlin.reflect.full.memberFunctions

abstract class OGPDevice(jsonObject: JSONObject):
    Device(jsonObject), IOGPDevice, AlternativeTypingFeature, DiagnosisFeature, FirmwareFeature, IdentificationFeature {

    fun getSubtype(): String = "core:SubType".attributeValue(this)

    /**
     * Method to get the state when executing multiples commands on same device
     */
    override fun getStateFromCommandList(commandList: List<@JvmSuppressWildcards Command>?): List<@JvmSuppressWildcards DeviceState> {
        val deviceStateList: MutableList<DeviceState> = mutableListOf()
        // States are appended in the order features appear in "ogp:Features", with no
        // de-duplication across features.
        this.features.forEach { feature ->
            val classFeature = EPOSAgent.getOGPFeatureFactory().getFeature(feature.name)
            // if class != null  then we try to get the method with the annotation DeviceStateFromCommand
            classFeature?.memberFunctions?.firstOrNull { it.annotations.any { annotation -> annotation is DeviceStateFromCommand } }
                ?.let { function ->
                    if (classFeature.isInstance(this)) {
                        // The call passes this device as receiver and the command list, possibly
                        // null, as the only argument; an annotated function with a different
                        // parameter shape throws at call time.
                        val result = function.call(this, commandList)
                        // Results that are not lists, and list elements that are not DeviceState,
                        // are dropped without error.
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

        return deviceStateList.toList()
    }
}
