package com.drarefen.epos.device.feature

/**
 * The OGP feature "time". It adds nothing to what the device itself offers.
 */
interface TimeFeature : OGPFeature
