package com.drarefen.epos.device.feature

/**
 * The OGP feature "private". It adds nothing to what the device itself offers.
 */
interface PrivateFeature : OGPFeature
