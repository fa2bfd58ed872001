package com.drarefen.epos.device.feature

/**
 * The OGP feature "identification". It adds nothing to what the device itself offers.
 */
interface IdentificationFeature : OGPFeature
