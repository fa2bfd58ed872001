package com.lorvivik.connexoon.models

import com.drarefen.epos.device.Device
import com.drarefen.epos.models.SetupTrigger

/**
 * A rule of a rule list: the setup trigger and the sensor that its condition watches.
 */
class SmartAutomationItem(val trigger: SetupTrigger, val device: Device)
