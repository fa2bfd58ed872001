package com.drarefen.epos.device.feature

/**
 * The OGP feature "lockUnlock". It adds nothing to what the device itself offers.
 */
interface LockUnlockFeature : OGPFeature
