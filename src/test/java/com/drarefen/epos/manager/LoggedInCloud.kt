package com.drarefen.epos.manager

import com.drarefen.epos.agent.startEpos
import com.drarefen.epos.events.Event
import com.drarefen.epos.listeners.EventListener
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.EventPoll
import com.drarefen.epos.models.local.EPLoginCredential
import com.drarefen.epos.provider.auth.EPAuthenticatorRequest
import com.drarefen.epos.requests.EPRequestManager
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubs.cloud.CloudServer

/**
 * The SDK logged in to the stand-in cloud and polling its events.
 */
abstract class LoggedInCloud {

    protected lateinit var server: CloudServer

    /** The typed events that reached PollManager's listeners since the start. */
    protected val events = CopyOnWriteArrayList<Event>()
    private val polledNames = CopyOnWriteArrayList<String>()
    private val eventListener = object : EventListener {
        override fun onEventReceived(event: Event) {
            events += event
        }

        override fun onEventReceived(eventPoll: EventPoll) {
            polledNames += eventPoll.eventName
        }
    }

    /** The managers of the test, initialized after login and cleared at the end. */
    protected open val managers: List<EPOSManager> = emptyList()

    @Before
    fun logIn() {
        server = startServer()
        RuntimeEnvironment.getApplication().startEpos {}
        EPAuthenticatorRequest.login(EPLoginCredential.UserIdPassword(USER, PASSWORD).serverUrl(server.url()), false)
        await { SessionManager.getInstance().isLoggedIn }
        managers.forEach { it.initialize() }
        PollManager.getInstance().registerEventListener(eventListener)
        PollManager.getInstance().startPolling()
        // Events queued before the poll listener is registered on the server are not delivered.
        var tries = 0
        await { if (tries++ % 25 == 0) queueEvent("ProbeEvent"); "ProbeEvent" in polledNames }
    }

    protected open fun startServer(): CloudServer = CloudServer.start(0)

    @After
    fun stop() {
        managers.forEach { it.clear() }
        PollManager.getInstance().clear()
        EPRequestManager.getInstance().clear()
        server.stop()
    }

    protected fun queueEvent(name: String, vararg fields: Pair<String, Any>) =
        server.queueEvent(JSONObject().put("name", name).apply { fields.forEach { (k, v) -> put(k, v) } })

    /** Waits, running the main looper, until the value is set (and not false); fails after the timeout. */
    protected fun <T> await(seconds: Long = 10, value: () -> T?): T {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            value()?.takeIf { it != false }?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no answer within $seconds s")
    }

    /** A result or an error, whichever came first. */
    protected inner class Answer<T> {
        private val value = AtomicReference<Result<T>>()
        fun ok(v: T) = value.compareAndSet(null, Result.success(v))
        fun fail(e: EPError) = value.compareAndSet(null, Result.failure(Failure(e)))
        fun get(seconds: Long = 10): T = await(seconds) { value.get() }.getOrThrow()
        fun error(seconds: Long = 10): EPError = (await(seconds) { value.get() }.exceptionOrNull() as Failure).error
    }

    protected class Failure(val error: EPError) : Exception(error.toString())

    companion object {
        const val USER = "terrace@example.com"
        const val PASSWORD = "terrace"
    }
}
