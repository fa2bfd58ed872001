/*
 * Adds derived properties to Gateway. The box type values come from BoxType lookups and also
 * accept a null gateway. The device lists filter DeviceManager's devices by their deviceGateway
 * and are rebuilt on each access.
 */
package com.drarefen.epos.extension

import com.drarefen.epos.device.Device
import com.drarefen.epos.enums.BoxType
import com.drarefen.epos.enums.ISubtype
import com.drarefen.epos.extension.device.deviceGateway
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.models.Gateway

val Gateway?.boxType: BoxType
    get() = BoxType.fromGateway(this)

/**
 * Uses the second half of the same pair that boxTypeAndSubType returns.
 */
val Gateway?.subType: ISubtype?
    get() = BoxType.fromTypeAndSubType(this).second

val Gateway?.boxTypeAndSubType: Pair<BoxType?, ISubtype?>
    get() = BoxType.fromTypeAndSubType(this)

/**
 * Keeps only devices whose deviceGateway equals this gateway's gateWayId.
 */
val Gateway.allGatewayDevices: List<Device>
    get() = DeviceManager.getInstance().allSetupDevices.filter { it.deviceGateway == this.gateWayId }

val Gateway.gatewayDevices: List<Device>
    get() = DeviceManager.getInstance().setupDevices.filter { it.deviceGateway == this.gateWayId }
