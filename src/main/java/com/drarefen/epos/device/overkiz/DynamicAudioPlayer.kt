package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.OGPDevice
import com.drarefen.epos.device.feature.GroupFeature
import com.drarefen.epos.device.feature.IdentificationFeature
import com.drarefen.epos.device.feature.MediaFeature
import com.drarefen.epos.device.feature.NextPreviousFeature
import com.drarefen.epos.device.feature.OnOffFeature
import com.drarefen.epos.device.feature.OptionControlFeature
import com.drarefen.epos.device.feature.PauseResumeFeature
import com.drarefen.epos.device.feature.StartFeature
import com.drarefen.epos.device.feature.StopFeature
import com.drarefen.epos.device.feature.TimelineFeature
import com.drarefen.epos.device.feature.VolumeControlFeature
import org.json.JSONObject

/**
 * Overkiz audio player device
 *
 * @param json
 */
open class DynamicAudioPlayer(json: JSONObject) : OGPDevice(json), TimelineFeature, VolumeControlFeature, MediaFeature, PauseResumeFeature,
    NextPreviousFeature, OnOffFeature, StartFeature, StopFeature,  OptionControlFeature, GroupFeature,
    IdentificationFeature {

}
