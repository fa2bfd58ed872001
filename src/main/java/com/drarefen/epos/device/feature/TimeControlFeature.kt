package com.drarefen.epos.device.feature

/**
 * The OGP feature "timeControl". It adds nothing to what the device itself offers.
 */
interface TimeControlFeature : OGPFeature
