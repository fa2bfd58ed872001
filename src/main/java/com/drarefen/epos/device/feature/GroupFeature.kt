package com.drarefen.epos.device.feature

import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.extension.device.toSafeJSONArray
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import org.json.JSONArray

/**
 * The feature is implemented by Devices which can aggregate several [Device]
 * in a group of [Device].
 * Members of the group are the list of ids of [Device]. It is the state of this feature
 * which holds the id of the [Device] that are aggregated.
 *
 * This feature allows getting these members, to add or remove them.
 */
interface GroupFeature : OGPFeature {

    /**
     * Adds a logical id of [Device] to its group of members
     *
     * @param memberId the member to add to the group
     * @param actionLabel the [Action] label to create
     * @return the HREF of the created action (or null if the action was not created)
     */
    fun applyAddGroupMember(memberId: String, actionLabel: String) =
        getDevice().applyWithCommand(getCommandForAddGroupMember(memberId), actionLabel)

    /**
     * Removes a logical id of [Device] from its group of members
     *
     * @param memberId the member to remove from the group
     * @param actionLabel the [Action] label to create
     * @return the HREF of the created action (or null if the action was not created)
     */
    fun applyRemoveGroupMember(memberId: String, actionLabel: String) =
        getDevice().applyWithCommand(getCommandForRemoveGroupMember(memberId), actionLabel)

    /**
     * Returns the list of logical ID of the [Device] that are members
     */
    fun getGroupMembers(): List<String> =
        "core:groupMembersState".stateValue(getDevice())
            .toSafeJSONArray(JSONArray())
            .let { array -> (0 until array.length()).map { array.optString(it) } }

    companion object {
        const val FEATURE_NAME = "group"

        /**
         * The member id is sent as the only STRING parameter; removing a member uses the same
         * shape with a different command name.
         */
        fun getCommandForAddGroupMember(memberId: String) =
            Command(
                "addGroupMember",
                mutableListOf(CommandParameter(memberId, CommandParameter.Type.STRING)),
            )

        /**
         * This does not check whether memberId is currently listed by getGroupMembers; the command
         * is built the same way in every case.
         */
        fun getCommandForRemoveGroupMember(memberId: String) =
            Command(
                "removeGroupMember",
                mutableListOf(CommandParameter(memberId, CommandParameter.Type.STRING)),
            )
    }
}
