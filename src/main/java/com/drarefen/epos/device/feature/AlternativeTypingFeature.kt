package com.drarefen.epos.device.feature

/**
 * The OGP feature "alternativeTyping". It adds nothing to what the device itself offers.
 */
interface AlternativeTypingFeature : OGPFeature
