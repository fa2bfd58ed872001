/*
 * Declares an open OGPDevice built from JSON that also takes the alias and identification feature
 * interfaces.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.OGPDevice
import com.drarefen.epos.device.feature.AliasFeature
import com.drarefen.epos.device.feature.IdentificationFeature

import org.json.JSONObject

open class DynamicScene(jsonObject: JSONObject) : OGPDevice(jsonObject),
    AliasFeature,
    IdentificationFeature
