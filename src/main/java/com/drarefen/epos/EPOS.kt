package com.drarefen.epos

import com.drarefen.epos.logger.DefaultLogger
import com.drarefen.epos.logger.ILog

/**
 * Entry point of the SDK's shared services.
 */
object EPOS {

    /**
     * The SDK's logger.
     */
    @JvmStatic
    val log: ILog
        get() = DefaultLogger
}
