package com.drarefen.epos.device.feature

import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.extension.device.toSafeBoolean
import com.drarefen.epos.models.Command

/**
 * Interface for OGP Feature which navigates to the next or previous content.
 */
interface NextPreviousFeature: OGPFeature {
    /**
     * Determines whether the next action is available.
     * Indicates if there are any items to skip to.
     */
    val hasNext get(): Boolean =
        "core:HasNextState"
            .stateValue(getDevice())
            .toSafeBoolean(false)

    /**
     * Determines whether the previous action is available.
     */
    val hasPrevious get(): Boolean =
        "core:HasPreviousState"
            .stateValue(getDevice())
            .toSafeBoolean(false)

    /**
     * Skips to the next item.
     *
     * @param actionLabel label as [String] to give a name to the action
     * @return the action's id or null if something goes wrong
     */
    fun applyNext(actionLabel: String?): String? =
        getDevice().applyWithCommand(getCommandForNext(), actionLabel)

    /**
     * Goes back to the previous item.
     *
     * @param actionLabel label as [String] to give a name to the action
     * @return the action's id or null if something goes wrong
     */
    fun applyPrevious(actionLabel: String?): String? =
        getDevice().applyWithCommand(getCommandForPrevious(), actionLabel)

    companion object {
        const val FEATURE_NAME = "nextPrevious"
        // Neither command takes a parameter. applyNext and applyPrevious send them without
        // checking hasNext or hasPrevious first.
        fun getCommandForNext(): Command = Command("next")
        fun getCommandForPrevious(): Command = Command("previous")
    }

}
