/*
 * Exposes the feature list a device declares in its "ogp:Features" attribute and answers lookups
 * against it: whether a feature is present, whether it is command-less or state-less, and which of
 * its commands need authentication. Every query goes through the features getter, which re-parses
 * the attribute on each access, so nothing is cached between calls.
 */
package com.drarefen.epos.device

import com.drarefen.epos.extension.device.attributeValue
import com.drarefen.epos.extension.device.toSafeJSONArray
import com.drarefen.epos.models.Command
import org.json.JSONObject

interface IOGPDevice {
    val features: List<Feature>
        get() {
            val featureArrayList = mutableListOf<Feature>()
            // The cast requires the implementer to be a Device; any other class throws
            // ClassCastException here.
            val featuresJSONArray = "ogp:Features".attributeValue(this as Device).toSafeJSONArray()
            for (i in 0 until featuresJSONArray.length()) {
                // Entries that are not JSON objects become a Feature built from an empty object
                // rather than being skipped.
                val featureJSONObject = featuresJSONArray.optJSONObject(i) ?: JSONObject()
                val feature = Feature(featureJSONObject)
                featureArrayList.add(feature)
            }

            return featureArrayList
        }

    fun getAuthenticationRestrictedCommands(featureName: String): List<String> {
        // Only the first feature with a matching name counts; an unknown name yields an empty
        // list.
        return features.firstOrNull { it.name == featureName }?.authenticationRestrictedCommands.orEmpty()
    }

    fun hasAuthenticationRestrictedCommands(featureName: String) = getAuthenticationRestrictedCommands(featureName).isNotEmpty()
    fun hasFeature(feature: Feature) = hasFeature(feature.name)
    fun hasFeature(featureName: String) = features.any { it.name == featureName }

    fun isAuthenticationRestrictedCommands(featureName: String, command: Command): Boolean {
        if (!hasAuthenticationRestrictedCommands(featureName)) {
            return false
        }

        return getAuthenticationRestrictedCommands(featureName).any { it == command.commandName }
    }

    fun isFeatureCommandLess(featureName: String): Boolean {
        return features.any { it.name == featureName && it.commandLess }
    }

    fun isFeatureStateLess(featureName: String): Boolean {
        return features.any { it.name == featureName && it.stateLess }
    }
}
