package com.drarefen.epos.provider.actionGroup

import com.drarefen.epos.models.ActionGroup

/**
 * The action group write operations; each returns a request id.
 */
interface IActionGroupRequest {
    fun createActionGroup(actionGroup: ActionGroup): Int

    fun deleteActionGroup(oid: String): Int

    fun updateActionGroup(actionGroup: ActionGroup): Int
}
