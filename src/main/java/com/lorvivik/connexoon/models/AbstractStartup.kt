/*
 * Base for typed startup flows that report to a StartUpListener. init must run before
 * startProcess, which throws if no listener is set. The status moves from NOT_INITIALIZED to
 * IN_PROGRESS on start and to FINISHED on stop.
 */
package com.lorvivik.connexoon.models

import com.lorvivik.connexoon.interfaces.StartUpListener

abstract class AbstractStartup {

    enum class Status {
        NOT_INITIALIZED,
        IN_PROGRESS,
        FINISHED
    }

    enum class StartUpType {
        LORVIVIK_THERMOSTAT,
        LORVIVIK_PROTECT,
        SONOS,
        GOOGLE_PIN
    }


    protected lateinit var startUpType: StartUpType
    protected var listener: StartUpListener? = null
    protected var status: Status = Status.NOT_INITIALIZED

    open fun init(type: StartUpType, listener: StartUpListener) {
        this.startUpType = type
        this.listener = listener
    }

    open fun startProcess() {
        listener?.let {
            status = Status.IN_PROGRESS
        } ?: throw RuntimeException("listener cannot be null. Make sure you called init first")
    }


    open fun stopProcess() {
        status = Status.FINISHED
    }

    /**
     * The default leaves the status, type and listener as they are.
     */
    open fun clear() { /* Does nothing */
    }

}
