package com.drarefen.epos.extension.device

import com.drarefen.epos.device.Device
import com.drarefen.epos.models.Command

/**
 * Sends "stop" to the device, before the other executions.
 *
 * @return the id of the execution, or "" when none was created
 */
fun Device.applyStop(label: String?): String = applyWithCommand(Command("stop"), label, true, true)
