package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.extension.device.attributeValue
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.extension.device.toSafeJSONArray
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import org.json.JSONObject

/**
 * The feature is implemented by devices which can save and apply OGP aliases.
 * This feature allows to get the aliases that are currently reached, the
 * list of supported aliases, to save an alias and to apply an alias.
 */
interface AliasFeature : OGPFeature {
    /**
     * The type of an OGP [OGPAlias]
     */
    enum class OGPAliasType(
        val value: String,
    ) {
        /**
         * Each value is matched case-insensitively by fromString, so "Favorite1" and "FAVORITE1"
         * both resolve to FAVORITE_1.
         */
        FAVORITE_1("favorite1"),
        FAVORITE_2("favorite2"),
        FAVORITE_3("favorite3"),
        PEDESTRIAN("pedestrian"),
        SCENE("scene"),
        SECURITY("security"),
        VENTILATION("ventilation"),
        /**
         * Fallback for any unrecognised type; currentSupportedAliases drops every alias that
         * resolves here.
         */
        UNKNOWN(""),
        ;

        /**
         * fromString compares against toString(), so changing this output changes which strings
         * parse to which type.
         */
        override fun toString(): String = value

        companion object {
            /**
             * Returns the [OGPAliasType] corresponding to the passed
             * [String], ignoring case. If no [OGPAliasType] corresponds, returns [UNKNOWN]
             */
            @JvmStatic
            fun fromString(value: String): OGPAliasType = values().find { type ->
                value.equals(type.toString(), ignoreCase = true)
            } ?: UNKNOWN
        }
    }

    /**
     * An OGP alias, as described in the core:SupportedAliases attribute
     */
    data class OGPAlias(
        val id: String,
        val type: OGPAliasType,
        val features: List<String>,
    )

    /**
     * Store an OGP [OGPAlias]
     *
     * @param id the id of the [OGPAlias] to save
     * @param actionLabel the label of the [Action] that will be created
     * @return the HREF of the created action (or null if the action was not created)
     */
    fun applySaveAlias(id: String, actionLabel: String): String? =
        (this as Device).applyWithCommand(getCommandSaveAlias(id), actionLabel)

    /**
     * Apply an OGP [OGPAlias]
     *
     * @param id the id of the [OGPAlias] to apply
     * @param actionLabel the label of the [Action] that will be created
     * @return the HREF of the created action (or null if the action was not created)
     */
    fun applyGoToAlias(id: String, actionLabel: String): String? =
        (this as Device).applyWithCommand(getCommandGoToAlias(id), actionLabel)

    /**
     * Returns the aliases that are currently reached by the device
     */
    val currentReachedAliases: List<String>
        get() = "core:ReachedAliasesState".stateValue(this as Device)
            .toSafeJSONArray()
            .let { array -> (0 until array.length()).map { array.optString(it) } }

    /**
     * Returns the [OGPAlias] which can be saved or applied on
     * the Device on which we will call it. Aliases of unknown type are left out.
     */
    val currentSupportedAliases: List<OGPAlias>
        get() = "core:SupportedAliases".attributeValue(this as Device)
            .toSafeJSONArray()
            .let { array ->
                (0 until array.length()).map { array.optJSONObject(it) ?: JSONObject() }
            }.map { alias ->
                OGPAlias(
                    id = alias.optString("id"),
                    type = OGPAliasType.fromString(alias.optString("type")),
                    features = alias.optJSONArray("features")?.let { features ->
                        (0 until features.length()).map { features.optString(it) }
                    } ?: emptyList(),
                )
            }.filter {
                // Entries that are not JSON objects become empty objects with no type, so they map
                // to UNKNOWN and are removed here too.
                it.type != OGPAliasType.UNKNOWN
            }

    companion object {
        const val FEATURE_NAME = "alias"

        /**
         * The alias id goes as the single STRING parameter; goToAlias takes the same shape and
         * differs only in command name.
         */
        fun getCommandSaveAlias(id: String) =
            Command("saveAlias", CommandParameter(id, CommandParameter.Type.STRING))

        fun getCommandGoToAlias(id: String) =
            Command("goToAlias", CommandParameter(id, CommandParameter.Type.STRING))
    }
}
