package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.OGPDevice
import com.drarefen.epos.device.feature.CycleStageFeature
import com.drarefen.epos.device.feature.DimmingFeature
import com.drarefen.epos.device.feature.ModeControlFeature
import com.drarefen.epos.device.feature.OnOffFeature
import com.drarefen.epos.device.feature.OpeningDetectionFeature
import com.drarefen.epos.device.feature.OptionControlFeature
import com.drarefen.epos.device.feature.PrivateFeature
import com.drarefen.epos.device.feature.RecipeControlFeature
import com.drarefen.epos.device.feature.StartFeature
import com.drarefen.epos.device.feature.StopFeature
import com.drarefen.epos.device.feature.TemperatureControlFeature
import com.drarefen.epos.device.feature.TimeControlFeature
import com.drarefen.epos.device.feature.TimeFeature

import org.json.JSONObject

/**
 * Generic device preconfigured for ovens.
 * By default, it manages these features :
 *
 * ModeControl
 * TemperatureControl
 * TimeControl
 * Start
 * Stop
 * OnOff
 * OpeningDetection
 * Private
 * CycleStage
 * RecipeControl
 * OptionControl
 * Dimming
 * Time
 */
open class DynamicOven(jsonObject: JSONObject) : OGPDevice(jsonObject),
    ModeControlFeature,
    TemperatureControlFeature,
    TimeControlFeature,
    StartFeature,
    StopFeature,
    OnOffFeature,
    OpeningDetectionFeature,
    PrivateFeature,
    CycleStageFeature,
    RecipeControlFeature,
    OptionControlFeature,
    DimmingFeature,
    TimeFeature
