package com.drarefen.epos.device

import kotlin.reflect.KClass

/**
 * Gives the feature interface of an OGP feature name ("modeControl"), or null when none is known.
 */
interface OGPFeatureFactory {

    fun getFeature(name: String): KClass<*>?
}
