package com.drarefen.epos

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.logger.DefaultLogger
import com.drarefen.epos.logger.ILog

/**
 * Entry point of the SDK's shared services.
 */
object EPOS {

    /**
     * The logger given to startEpos, or the default one before it.
     */
    @JvmStatic
    val log: ILog
        get() = EPOSAgent.epos?.logger ?: DefaultLogger
}
