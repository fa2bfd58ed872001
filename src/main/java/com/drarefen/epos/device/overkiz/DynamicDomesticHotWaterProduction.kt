/*
 * Describes a hot water production device as an OGPDevice built from JSON that mixes in seven
 * feature interfaces and takes their behaviour from the interfaces' default implementations. Four
 * of the command-to-state methods are overridden only to carry the @DeviceStateFromCommand
 * annotation. Each one forwards the command list unchanged to its feature's default, so the
 * returned states are exactly what that default returns. Holiday mode, option control and
 * temperature measurement get no such override here.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.OGPDevice
import com.drarefen.epos.device.annotation.DeviceStateFromCommand
import com.drarefen.epos.device.feature.FanControlFeature
import com.drarefen.epos.device.feature.HolidayModeFeature
import com.drarefen.epos.device.feature.ModeControlFeature
import com.drarefen.epos.device.feature.OnOffFeature
import com.drarefen.epos.device.feature.OptionControlFeature
import com.drarefen.epos.device.feature.TemperatureControlFeature
import com.drarefen.epos.device.feature.TemperatureMeasurementFeature
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.DeviceState
import org.json.JSONObject

/**
 * Represents a domestic hot water production/heater device, toggle on/off, set target temperature,
 * manage holiday mode, option control...
 *
 * All the behaviour comes from the default implementations of the features.
 * */
internal open class DynamicDomesticHotWaterProduction(
    json: JSONObject
) : OGPDevice(json),
    OnOffFeature,
    FanControlFeature,
    HolidayModeFeature,
    ModeControlFeature,
    OptionControlFeature,
    TemperatureControlFeature,
    TemperatureMeasurementFeature {

    @DeviceStateFromCommand
    override fun getOnOffFeatureStateFromCommandList(commandList: List<Command>?): List<DeviceState> {
        // The qualified super call picks the OnOffFeature default explicitly, and a null command
        // list is passed through as is.
        return super<OnOffFeature>.getOnOffFeatureStateFromCommandList(commandList)
    }

    @DeviceStateFromCommand
    override fun getFanControlFeatureStateFromCommandList(commandList: List<Command>?): List<DeviceState> {
        return super<FanControlFeature>.getFanControlFeatureStateFromCommandList(commandList)
    }

    @DeviceStateFromCommand
    override fun getModeControlFeatureStateFromCommandList(commandList: List<Command>?): List<DeviceState> {
        return super<ModeControlFeature>.getModeControlFeatureStateFromCommandList(commandList)
    }

    @DeviceStateFromCommand
    override fun getTemperatureControlFeatureStateFromCommandList(commandList: List<Command>?): List<DeviceState> {
        // This is the same forwarding pattern, and any further feature that needs the annotation
        // would follow it.
        return super<TemperatureControlFeature>.getTemperatureControlFeatureStateFromCommandList(commandList)
    }
}
