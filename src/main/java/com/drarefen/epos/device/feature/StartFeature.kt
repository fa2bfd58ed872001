package com.drarefen.epos.device.feature

/**
 * The OGP feature "start". It adds nothing to what the device itself offers.
 */
interface StartFeature : OGPFeature
