/*
 * Sends real HTTP requests to a local CloudServer started for each test, covering login, callback
 * and coroutine requests, error answers and a session ended by the server. Requests return an int
 * id, and their answers come back through request or coroutineRequest on the main looper. The
 * await helper keeps idling that looper while it polls. The session and request managers are
 * shared singletons, so setup and teardown clear them and stop the server around every test.
 */
package com.drarefen.epos.requests

import android.app.Application
import com.drarefen.epos.agent.startEpos
import com.drarefen.epos.extension.coroutineRequest
import com.drarefen.epos.extension.request
import com.drarefen.epos.manager.SessionManager
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.EPOvkApi
import com.drarefen.epos.models.local.EPLoginCredential
import com.drarefen.epos.provider.auth.EPAuthenticatorRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import stubs.cloud.CloudServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@OptIn(ExperimentalCoroutinesApi::class)
class CloudRequestTest {

    private lateinit var server: CloudServer

    @Before
    fun start() {
        // Port 0 is passed, so every address is taken from server.url() rather than fixed.
        server = CloudServer.start(0)
        RuntimeEnvironment.getApplication().startEpos {}
        SessionManager.getInstance().clear()
    }

    @After
    fun stop() {
        SessionManager.getInstance().clear()
        EPRequestManager.getInstance().clear()
        server.stop()
    }

    @Test
    fun loginOpensTheSessionAndRequestsAreAnswered() {
        // The expected query holds the four fields, with the "@" of the user id encoded as %40. A
        // successful login leaves the session open with the user id set.
        val credential = EPLoginCredential.UserIdPassword(USER, "terrace").serverUrl(server.url() + "/")
            .apiKeys(EPOvkApi("app-id", "api-key"))
        assertEquals("apiKey=api-key&applicationId=app-id&userId=terrace%40example.com&userPassword=terrace", credential.query)
        answer(EPAuthenticatorRequest.login(credential, keepDataLogged = true))
        assertTrue(SessionManager.getInstance().isLoggedIn)
        assertEquals(USER, SessionManager.getInstance().userId)

        val gateways = answer(EPRequestBuilder.create().setUrl("setup", "gateways").send())
        assertEquals("1234-5678-9012", org.json.JSONArray(gateways).getJSONObject(0).getString("gatewayId"))
        // coroutineRequest yields the body together with the response headers, which are looked up
        // here by lower-case name.
        val (body, headers) = inCoroutine { EPRequestBuilder.create().setUrl("setup", "label").send().coroutineRequest() }.getOrThrow()
        assertTrue(JSONObject(body).has("result"))
        assertTrue(headers["content-type"]!!.startsWith("application/json"))
    }

    @Test
    fun anAnswerThatCameBeforeItsListenerStillReachesIt() {
        answer(EPAuthenticatorRequest.login(EPLoginCredential.UserIdPassword(USER, "terrace").serverUrl(server.url()), false))
        // The answer is left waiting for 500 ms, with the looper idled, before anyone listens.
        // coroutineRequest must still return it afterwards.
        val id = EPRequestBuilder.create().setUrl("setup", "label").send()
        val end = System.currentTimeMillis() + 500
        await { System.currentTimeMillis() > end }
        assertTrue(JSONObject(inCoroutine { id.coroutineRequest() }.getOrThrow().first).has("result"))
    }

    @Test
    fun wrongPasswordAndMissingSessionAnswerTheirErrors() {
        // A wrong password reports authFailureError with the server's error code and message, and
        // leaves no session or user id behind.
        val (type, error) = failure(EPAuthenticatorRequest.login(
            EPLoginCredential.UserIdPassword(USER, "wrong").serverUrl(server.url()), keepDataLogged = true))
        assertEquals(EPRequest.Error.authFailureError, type)
        assertEquals(EPError("AUTHENTICATION_ERROR", "Bad credentials"), error)
        assertFalse(SessionManager.getInstance().isLoggedIn)
        assertNull(SessionManager.getInstance().userId)

        // Without a session, the callback form reports RESOURCE_ACCESS_DENIED, and the coroutine
        // form fails with an exception whose message contains that code. An id of -1 answers
        // REQUEST_INVALID with an empty message.
        assertEquals("RESOURCE_ACCESS_DENIED", failure(EPRequestBuilder.create().setUrl("setup").send()).second.errorCode)
        val coroutine = inCoroutine { EPRequestBuilder.create().setUrl("setup").send().coroutineRequest() }
        assertTrue(coroutine.exceptionOrNull()!!.message!!.contains("RESOURCE_ACCESS_DENIED"))
        assertEquals(EPError("REQUEST_INVALID", ""), failure(-1).second)
    }

    @Test
    fun sessionEndedByTheServerIsReportedAsExpired() {
        var expired = 0
        var loggedOut = 0
        // The listener counts each callback. After the logout request, the two failing requests
        // must produce exactly one onSessionExpired call and no onLogout call, and the session
        // ends up logged out.
        SessionManager.getInstance().setEPOSRequestManager(EPOSRequestManager())
        SessionManager.getInstance().registerLogoutListener(object : SessionManager.LogoutListener {
            override fun onLogout() { loggedOut++ }
            override fun onSessionExpired() { expired++ }
        })
        answer(EPAuthenticatorRequest.login(EPLoginCredential.UserIdPassword(USER, "terrace").serverUrl(server.url()), false))
        answer(EPOSRequestManager().startLogoutRequest())
        failure(EPRequestBuilder.create().setUrl("setup").send())
        failure(EPRequestBuilder.create().setUrl("setup").send())
        assertEquals(1, expired)
        assertEquals(0, loggedOut)
        assertFalse(SessionManager.getInstance().isLoggedIn)
    }

    /** Runs the block on an IO thread, as the SDK's callers do, while the main looper delivers the answers. */
    private fun <T> inCoroutine(block: suspend () -> T): T {
        // The block runs on the IO dispatcher, off the test thread, so await can keep idling the
        // main looper while the answer is delivered. getCompleted rethrows if the block threw.
        val result = CoroutineScope(Dispatchers.IO).async { block() }
        await { result.isCompleted }
        return result.getCompleted()
    }

    /**
     * Waits for either callback and returns the body. An error becomes a failed assertion that
     * names the EPError.
     */
    private fun answer(id: Int): String {
        var body: String? = null
        var failed: EPError? = null
        id.request(success = { body = it }, error = { _, e -> failed = e })
        await { body != null || failed != null }
        return body ?: throw AssertionError("request failed: $failed")
    }

    /**
     * The reverse of answer: a success fails the test, and the error type, which may be null, is
     * returned together with the EPError.
     */
    private fun failure(id: Int): Pair<EPRequest.Error?, EPError> {
        var result: Pair<EPRequest.Error?, EPError>? = null
        id.request(success = { throw AssertionError("answered: $it") }, error = { type, e -> result = type to e })
        await { result != null }
        return result!!
    }

    /**
     * Each poll idles the main looper first, because answers are delivered on it; without that
     * step the condition could never become true. It gives up after 10 s.
     */
    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("no answer")
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }

    private companion object {
        const val USER = "terrace@example.com"
    }
}
