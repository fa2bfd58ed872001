package com.drarefen.epos.device.feature

/**
 * The OGP feature "pauseResume". It adds nothing to what the device itself offers.
 */
interface PauseResumeFeature : OGPFeature
