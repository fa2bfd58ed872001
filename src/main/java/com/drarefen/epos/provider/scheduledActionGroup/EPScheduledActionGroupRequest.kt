package com.drarefen.epos.provider.scheduledActionGroup

import com.drarefen.epos.manager.EPOSManager
import com.drarefen.epos.requests.EPRequestBuilder

/**
 * The requests of the action groups scheduled to run later. It keeps no state, so initialize() and
 * clear() do nothing.
 */
class EPScheduledActionGroupRequest private constructor() : EPOSManager {

    override fun initialize() {}

    override fun clear() {}

    companion object {
        private val instance = EPScheduledActionGroupRequest()

        @JvmStatic
        fun getInstance(): EPScheduledActionGroupRequest = instance

        fun startGetScheduledActionGroups(): Int = EPRequestBuilder.create().setUrl("exec", "schedule").send()
    }
}
