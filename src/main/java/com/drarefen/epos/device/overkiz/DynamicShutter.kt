/*
 * Declares an open OGPDevice subclass, built from a JSON object, that adds the cycle, open/close,
 * option-control, open/close-position and stop feature interfaces and has no members of its own.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.OGPDevice
import com.drarefen.epos.device.feature.CycleFeature
import com.drarefen.epos.device.feature.OpenCloseFeature
import com.drarefen.epos.device.feature.OpenClosePositionFeature
import com.drarefen.epos.device.feature.OptionControlFeature
import com.drarefen.epos.device.feature.StopFeature

import org.json.JSONObject

open class DynamicShutter(jsonObject: JSONObject) :
	OGPDevice(jsonObject),
	CycleFeature,
	OpenCloseFeature,
	OptionControlFeature,
	OpenClosePositionFeature,
	StopFeature
