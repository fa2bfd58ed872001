package com.drarefen.epos.device.feature

/**
 * The OGP feature "temperatureMeasurement". It adds nothing to what the device itself offers.
 */
interface TemperatureMeasurementFeature : OGPFeature
