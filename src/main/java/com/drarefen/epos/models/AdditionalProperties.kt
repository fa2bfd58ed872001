/*
 * Holds one device's capability flags together with two family identifiers. The companion supplies
 * a DEFAULT instance in which every flag is false and both identifiers are set to empty strings.
 */
package com.drarefen.epos.models

data class AdditionalProperties(
    val familyId: String,
    val defaultFamilyId: String,
    val canLinkContactSensor: Boolean,
    val isLinkableContactSensor: Boolean,
    val canInvertSensorState: Boolean,
    val isElectricityConsumptionSensor: Boolean,
    val canExcludeFromBulkActions: Boolean,
    val canUseSilentMode: Boolean,
    val canUseRgbPresets: Boolean
) {

    companion object {

        /**
         * A single shared instance. Because this is a data class, a parsed value can be compared
         * to it with ==.
         */
        val DEFAULT = AdditionalProperties(
            familyId = "",
            defaultFamilyId = "",
            canLinkContactSensor = false,
            isLinkableContactSensor = false,
            canInvertSensorState = false,
            isElectricityConsumptionSensor = false,
            canExcludeFromBulkActions = false,
            canUseSilentMode = false,
            canUseRgbPresets = false
        )
    }
}
