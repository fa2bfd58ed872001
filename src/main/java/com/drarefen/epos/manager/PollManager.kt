/*
 * Runs one polling loop. startPolling posts a registration to the event queue, and only when the
 * server answers with a listener id does a daemon timer start calling fetch. fetch posts under
 * that id, reads the answer as a JSON array and hands it to dispatch, while every failure goes
 * through fetchFailed. The timer, listenerId and fetching are the shared state, and stopPolling
 * resets them together; logout and clear both call it.
 */
package com.drarefen.epos.manager

import com.drarefen.epos.events.EventParser
import com.drarefen.epos.extension.request
import com.drarefen.epos.extension.toEPError
import com.drarefen.epos.listeners.EventListener
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.EventPoll
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Registers with the server's event queue and fetches it every second while polling. Each event goes to
 * every listener as it came (EventPoll) and, when it has a type, as a typed Event.
 */
class PollManager private constructor() : SessionManager.LogoutListener {

    private val listeners = CopyOnWriteArrayList<EventListener>()
    private var registrationId = ""

    /**
     * Set from the registration answer. While it is null, fetch returns at once, so ticks before
     * registration or after stopPolling do nothing.
     */
    @Volatile
    private var listenerId: String? = null

    /**
     * Keeps one fetch in flight: a tick that comes while the last request is still pending is
     * skipped, not queued.
     */
    @Volatile
    private var fetching = false
    private var timer: Timer? = null

    fun registerEventListener(listener: EventListener) {
        listeners.addIfAbsent(listener)
    }

    fun unregisterEventListener(listener: EventListener) {
        listeners.remove(listener)
    }

    /**
     * The push registration id sent when registering with the event queue.
     */
    fun setRegistrationId(registrationId: String) {
        this.registrationId = registrationId
    }

    @Synchronized
    fun startPolling() {
        // A second start while a timer exists is ignored, so the queue is registered once per
        // start.
        if (timer != null) return
        fetching = false
        val timer = Timer("epos-poll", true).also { timer = it }
        val register = EPRequestBuilder.create().setMethod(EPRequest.Method.post).setUrl("events", "register")
        if (registrationId.isNotEmpty()) {
            register.headerContentTypeJsonUtf8().setPostData(JSONObject().put("registrationId", registrationId))
        }
        register.send().request(
            success = { body ->
                synchronized(this) {
                    // Polling stopped before the queue answered: nothing to fetch.
                    if (this.timer === timer) {
                        listenerId = JSONObject(body).optString("id")
                        // The first fetch runs at once (delay 0), then again every POLL_PERIOD_MS.
                        timer.schedule(object : TimerTask() {
                            override fun run() = fetch()
                        }, 0L, POLL_PERIOD_MS)
                    }
                }
            },
            error = { type, error -> fetchFailed(type, error) }
        )
    }

    @Synchronized
    fun stopPolling() {
        // Cancelling stops further ticks, but a fetch already sent still answers and dispatches.
        timer?.cancel()
        timer = null
        listenerId = null
        fetching = false
    }

    fun clear() {
        stopPolling()
        listeners.clear()
    }

    override fun onLogout() {
        stopPolling()
    }

    private fun fetch() {
        val id = listenerId ?: return
        if (fetching) return
        fetching = true
        EPRequestBuilder.create().setMethod(EPRequest.Method.post).setUrl("events", id, "fetch").send().request(
            success = { body ->
                fetching = false
                try {
                    // A body that is not a JSON array is reported as a parseError, with the body
                    // turned into the EPError.
                    dispatch(JSONArray(body))
                } catch (e: JSONException) {
                    fetchFailed(EPRequest.Error.parseError, body.toEPError())
                }
            },
            error = { type, error ->
                fetching = false
                fetchFailed(type, error)
            }
        )
    }

    private fun dispatch(events: JSONArray) {
        for (i in 0 until events.length()) {
            val json = events.optJSONObject(i) ?: continue
            val poll = EventPoll(json)
            val event = EventParser.parse(json)
            // Each listener gets the raw poll and then, only if EventParser gave a typed event,
            // that event, before the next listener is called.
            listeners.forEach { listener ->
                listener.onEventReceived(poll)
                event?.let { listener.onEventReceived(it) }
            }
        }
    }

    /**
     * Tells the listeners; an event queue that refuses the session stops the polling.
     */
    private fun fetchFailed(type: EPRequest.Error?, error: EPError) {
        // Only authFailureError stops polling; after any other failed fetch the timer keeps
        // ticking and the next tick tries again.
        if (type == EPRequest.Error.authFailureError) stopPolling()
        listeners.forEach { it.onFetchError(type, -1, error.errorMessage, error) }
    }

    companion object {
        private const val POLL_PERIOD_MS = 1000L
        private val instance = PollManager()

        @JvmStatic
        fun getInstance(): PollManager = instance
    }
}
