package com.drarefen.epos.models.local

/**
 * Wraps the raw device url string; the helpers in DeviceUrlKt split it on "/" and "#".
 */
@Suppress("NewApi")
@JvmInline
value class DeviceUrl(val s: String)
