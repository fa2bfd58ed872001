package com.drarefen.epos.device.feature

/**
 * The OGP feature "cycleStage". It adds nothing to what the device itself offers.
 */
interface CycleStageFeature : OGPFeature
