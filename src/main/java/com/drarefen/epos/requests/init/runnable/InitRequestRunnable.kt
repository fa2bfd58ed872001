package com.drarefen.epos.requests.init.runnable

import com.drarefen.epos.requests.init.EPInitMask

/**
 * One step of a mask-driven load: processTask sends its request and returns the request id, or -1
 * when there is nothing to send.
 */
abstract class InitRequestRunnable(val mask: EPInitMask) {

    abstract fun processTask(): Int
}
