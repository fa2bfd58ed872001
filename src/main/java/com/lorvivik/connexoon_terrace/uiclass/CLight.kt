/*
 * Light device class with CUIClass mixed in for place-filtered device lookups.
 */
package com.lorvivik.connexoon_terrace.uiclass

import com.drarefen.epos.enums.DeviceType
import com.drarefen.epos.uiclass.overkiz.Light

class CLight(name: String, deviceType: DeviceType) : Light(name, deviceType), CUIClass
