/*
 * Sends GET requests for the setup's history with no body, and each id goes as the last path
 * segment.
 */
package com.drarefen.epos.provider.history

import com.drarefen.epos.requests.EPRequestBuilder

/**
 * Requests of the setup's history; each returns the request id.
 */
object EPHistoryRequest {

    /**
     * Each read of this property sends a new request.
     */
    val history: Int
        get() = EPRequestBuilder.create().setUrl("history").send()

    /**
     * eventId follows the segments history and deviceEvents.
     */
    fun getDeviceHistory(eventId: String): Int =
        EPRequestBuilder.create().setUrl("history", "deviceEvents", eventId).send()

    fun getHistoryExecution(execId: String): Int =
        EPRequestBuilder.create().setUrl("history", "executions", execId).send()

    fun getExecutionsHistory(): Int = EPRequestBuilder.create().setUrl("history", "executions").send()
}
