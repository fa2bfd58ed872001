package com.drarefen.epos.device

import kotlin.reflect.KClass

/**
 * Finds `com.drarefen.epos.device.feature.<Name>Feature` for a feature name ("modeControl" gives
 * ModeControlFeature; "timelineControl" gives TimelineFeature, whose FEATURE_NAME it is).
 */
open class DefaultOGPFeatureFactory : OGPFeatureFactory {

    override fun getFeature(name: String): KClass<*>? {
        val className = ALIASES[name] ?: (name.replaceFirstChar { it.uppercaseChar() } + "Feature")
        return runCatching { Class.forName("$PACKAGE.$className").kotlin }.getOrNull()
    }

    companion object {
        const val PACKAGE = "com.drarefen.epos.device.feature"
        private val ALIASES = mapOf("timelineControl" to "TimelineFeature")
    }
}
