package com.drarefen.epos.device.feature

/**
 * The OGP feature "openClose". It adds nothing to what the device itself offers.
 */
interface OpenCloseFeature : OGPFeature
