package com.drarefen.epos.device

import com.drarefen.epos.device.iofeatures.IOFeature
import com.drarefen.epos.extension.device.attributeValue
import com.drarefen.epos.extension.device.toSafeJSONArray
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.DeviceState
import java.util.Locale
import kotlin.reflect.full.isSubclassOf
import kotlin.reflect.full.primaryConstructor
import org.json.JSONObject

/**
 * Devices implementing [io:Features].
 */
abstract class DynamicDevice(jsonObject: JSONObject) : Device(jsonObject) {

    /**
     * Names of managed [io:Features].
     */
    val features: List<IOFeatures>
        get() = "io:Features".attributeValue(this)
            .toSafeJSONArray()
            .let { featuresArray ->
                mutableListOf<IOFeatures>().apply {
                    // Each entry is parsed by name; unrecognised names become UNKNOWN and are
                    // dropped by the filter below.
                    repeat(featuresArray.length()) { index ->
                        featuresArray.optString(index)
                            .run(IOFeatures::fromString)
                            .run(::add)
                    }
                }
            }
            .filter { it != IOFeatures.UNKNOWN }

    /**
     * Instances of classes representing IO Features.
     * These classes manage commands, states and logic
     * linked to a specific feature of the device.
     */
    val ioFeatures: List<IOFeature> = features.mapNotNull { feature ->
        val kClass = try {
            // Locale.ROOT keeps the class name independent of the device locale, e.g.
            // "batteryLevel" looks up IOBatteryLevelFeature.
            val className = feature.toString().replaceFirstChar { char ->
                char.uppercase(Locale.ROOT)
            }
            val nestedClass = "$BASE_PATH.IO${className}Feature"
            Class.forName(nestedClass).kotlin
        } catch (exception: Exception) {
            // A feature with no matching class is logged and skipped instead of failing device
            // construction.
            exception.printStackTrace()
            null
        }

        // Found classes that do not extend IOFeature are skipped.
        if (kClass != null &&
            kClass.isSubclassOf(IOFeature::class)
        ) {
            val kClassConstructor = kClass.primaryConstructor
            // The feature's primary constructor receives this device as its only argument.
            kClassConstructor?.call(this) as IOFeature
        } else null
    }

    /**
     * Has a feature matching with the passed feature name.
     */
    fun hasFeature(featureName: String): Boolean {
        // Compares against the exact wire value, case-sensitively, unlike fromString, which
        // ignores case.
        return with(features) {
            any { it.toString() == featureName }
        }
    }

    /**
     * Has the specified feature.
     */
    fun hasFeature(feature: Feature): Boolean {
        // The feature name must match an io:Features value exactly, e.g. "batteryLevel".
        return hasFeature(feature.name)
    }

    /**
     * Execute a block if a feature is present.
     */
    inline fun <reified T : IOFeature, R> withFeature(block: T.() -> R) {
        // Only the first instance of T runs the block; nothing runs when it is absent, and the
        // result is discarded.
        ioFeatures.filterIsInstance<T>().firstOrNull()?.block()
    }

    /**
     * Reads the commands list to determine new device states.
     */
    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> {
        // A null command list gives no states; otherwise states are gathered from every feature,
        // in feature order.
        return commandList?.let { ioFeatures.flatMap { it.getStateFromCommandList(commandList) } } ?: emptyList()
    }

    /**
     * Name of [io:Features].
     */
    enum class IOFeatures(private val value: String) {
        /**
         * Battery autonomy feature : [io:Features#batteryAutonomy]
         */
        BATTERY_AUTONOMY("batteryAutonomy"),

        /**
         * Battery level feature : [io:Features#batteryLevel]
         */
        BATTERY_LEVEL("batteryLevel"),

        /**
         * Closure speed feature : [io:Features#closureSpeed]
         */
        CLOSURE_SPEED("closureSpeed"),

        /**
         * Fallback value when no feature matches.
         */
        UNKNOWN("");

        /**
         * Returns the wire value that the class lookup, hasFeature and fromString all rely on.
         */
        override fun toString(): String {
            return value
        }

        companion object {
            /**
             * Get [IOFeatures] instance if the value match, return [UNKNOWN] otherwise.
             */
            @JvmStatic
            fun fromString(value: String?): IOFeatures {
                // Null or unmatched names give UNKNOWN.
                return values().find {
                    value != null &&
                            value.equals(it.toString(), ignoreCase = true)
                } ?: UNKNOWN
            }
        }
    }

    companion object {
        /**
         * Feature classes must live in this package to be found by name.
         */
        private const val BASE_PATH = "com.drarefen.epos.device.iofeatures"
    }
}
