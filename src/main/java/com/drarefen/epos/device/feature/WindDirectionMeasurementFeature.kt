package com.drarefen.epos.device.feature

/**
 * The OGP feature "windDirectionMeasurement". It adds nothing to what the device itself offers.
 */
interface WindDirectionMeasurementFeature : OGPFeature
