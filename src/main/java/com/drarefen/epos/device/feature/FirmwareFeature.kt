package com.drarefen.epos.device.feature

/**
 * The OGP feature "firmware". It adds nothing to what the device itself offers.
 */
interface FirmwareFeature : OGPFeature
