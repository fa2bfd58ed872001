package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.models.Command

/**
 * This feature is implemented by devices that provide the ability to progressively increase
 * or decrease their light emitted level.
 */
interface DimmingStepFeature : OGPFeature {

    /**
     * Increases the light emitted level of the device in steps.
     *
     * @param actionLabel the [Action] label to create
     * @return the HREF of the created action (or null if the action was not created)
     */
    fun applyDimUp(actionLabel: String): String? =
        (this as Device).applyWithCommand(getCommandForDimUp(), actionLabel)

    /**
     * Decreases the light emitted level of the device in steps.
     *
     * @param actionLabel the [Action] label to create
     * @return the HREF of the created action (or null if the action was not created)
     */
    fun applyDimDown(actionLabel: String): String? =
        (this as Device).applyWithCommand(getCommandForDimDown(), actionLabel)

    companion object {
        // Feature name for this interface.
        const val FEATURE_NAME = "dimmingStep"

        /**
         * Returns the [Command] which can be used with [applyDimUp] to increase
         * the light emitted level of this [Device]
         */
        fun getCommandForDimUp(): Command = Command("dimUp")

        /**
         * Returns the [Command] which can be used with [applyDimDown] to decrease
         * the light emitted level of this [Device]
         */
        fun getCommandForDimDown(): Command = Command("dimDown")
    }
}
