package com.drarefen.epos.device.feature

/**
 * The OGP feature "openingDetection". It adds nothing to what the device itself offers.
 */
interface OpeningDetectionFeature : OGPFeature
