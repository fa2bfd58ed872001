package com.drarefen.epos.device.feature

/**
 * The OGP feature "diagnosis". It adds nothing to what the device itself offers.
 */
interface DiagnosisFeature : OGPFeature
