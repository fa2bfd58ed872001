package com.drarefen.epos.device.feature

/**
 * The OGP feature "authentication". It adds nothing to what the device itself offers.
 */
interface AuthenticationFeature : OGPFeature
