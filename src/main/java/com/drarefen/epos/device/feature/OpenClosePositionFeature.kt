package com.drarefen.epos.device.feature

/**
 * The OGP feature "openClosePosition". It adds nothing to what the device itself offers.
 */
interface OpenClosePositionFeature : OGPFeature
