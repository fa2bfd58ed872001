/*
 * Defines an HVAC zone device that is built from a JSON object and combines seven feature
 * interfaces. It adds no members of its own, so all its behaviour comes from OGPDevice and those
 * interfaces.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.OGPDevice
import com.drarefen.epos.device.feature.FanControlFeature
import com.drarefen.epos.device.feature.HolidayModeFeature
import com.drarefen.epos.device.feature.ModeControlFeature
import com.drarefen.epos.device.feature.OnOffFeature
import com.drarefen.epos.device.feature.OptionControlFeature
import com.drarefen.epos.device.feature.TemperatureControlFeature
import com.drarefen.epos.device.feature.TemperatureMeasurementFeature

import org.json.JSONObject

/**
 * Open, so subclasses can extend it. The constructor hands its JSON straight to OGPDevice.
 */
open class DynamicHvacZone(json: JSONObject) : OGPDevice(json), OnOffFeature,
    FanControlFeature, HolidayModeFeature, ModeControlFeature, OptionControlFeature,
    TemperatureControlFeature, TemperatureMeasurementFeature
