/*
 * Sends each built request through a Volley queue, gives it an id and reports its start, answer or
 * error to the registered listeners. The queue is built lazily from the context and settings
 * passed to load, so send returns -1 until load has run. The URL is joined from the base URL, the
 * base path and the builder's segments. Parameters go into the query string, or into a form body
 * for post and put. Answers are delivered on the main thread, and each one is kept by id so that a
 * listener registering later can still receive it.
 */
package com.drarefen.epos.requests

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.android.volley.AuthFailureError
import com.android.volley.ClientError
import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.ParseError
import com.android.volley.RequestQueue
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.NoCache
import com.drarefen.epos.agent.InstanceType
import com.drarefen.epos.agent.RequestSettings
import com.drarefen.epos.models.EposError
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import java.net.URLEncoder
import java.security.KeyStore
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory

/**
 * Sends the requests to the cloud (Volley underneath), gives each an id and tells the listeners how it ended.
 * The session cookie is kept between requests. Answers are delivered on the main thread; one that no listener
 * took is kept, and given to the listeners that register after it came.
 */
class EPRequestManager private constructor() {

    interface EPRequestManagerListener {
        fun onRequestStarted(id: Int, path: String)

        fun onRequestComplete(
            requestId: Int,
            content: ByteArray?,
            path: String,
            responseHeadersMap: MutableMap<String, String>?,
        )

        fun onRequestError(eposError: EposError.Network)
    }

    /**
     * A copy-on-write list, so a listener can unregister inside its own callback while delivery is
     * iterating over the list.
     */
    private val listeners = CopyOnWriteArrayList<EPRequestManagerListener>()
    /**
     * Maps a request id to the lambda that delivers its answer, so the answer can be replayed to a
     * later listener; deliver caps it at KEPT_ANSWERS entries.
     */
    private val unclaimed = ConcurrentHashMap<Int, (EPRequestManagerListener) -> Unit>()
    /**
     * A new Handler bound to the main looper is made on each read.
     */
    private val main get() = Handler(Looper.getMainLooper())
    /**
     * incrementAndGet makes the first id 1, so an id never equals the -1 that send returns on
     * failure.
     */
    private val ids = AtomicInteger(0)
    private val baseHeaders = ConcurrentHashMap<String, String>()
    /**
     * Becomes the process-wide default CookieHandler when the queue is built, which is how
     * HurlStack's connections store and resend the session cookie.
     */
    private val cookies = CookieManager(null, CookiePolicy.ACCEPT_ALL)

    @Volatile
    private var baseUrl = ""

    @Volatile
    private var basePath = DEFAULT_BASE_PATH

    private var context: Context? = null
    private var settings = RequestSettings(InstanceType.Default)
    private var queue: RequestQueue? = null

    /**
     * Stops and drops the current queue, so the next send builds a new one with the new context
     * and certificate settings.
     */
    internal fun load(context: Context, settings: RequestSettings) {
        synchronized(this) {
            this.context = context.applicationContext ?: context
            this.settings = settings
            queue?.stop()
            queue = null
        }
    }

    /**
     * A listener that registers after the answer it waits for came (from another thread) gets it from the main thread.
     */
    fun registerListener(listener: EPRequestManagerListener) {
        // The replay runs only for a newly added listener, and on the main thread like other
        // deliveries. Sorting the ids sends older answers first. The membership check stops the
        // replay once the listener unregisters partway through.
        if (listeners.addIfAbsent(listener) && unclaimed.isNotEmpty()) main.post {
            unclaimed.keys.sorted().forEach { id -> if (listener in listeners) unclaimed[id]?.let { deliver(id, listOf(listener), it) } }
        }
    }

    fun unregisterListener(listener: EPRequestManagerListener) {
        listeners.remove(listener)
    }

    fun setBaseUrl(url: String) {
        baseUrl = url.trimEnd('/')
    }

    fun setBasePath(path: String) {
        // For example, "/a/b/" becomes "a/b".
        basePath = path.trim('/')
    }

    fun addBaseHeader(name: String, value: String) {
        baseHeaders[name] = value
    }

    fun addBaseHeader(headers: Map<String, String>) {
        baseHeaders.putAll(headers)
    }

    /**
     * Forgets the base headers and the session cookie, and cancels the requests on their way.
     */
    fun clear() {
        baseHeaders.clear()
        cookies.cookieStore.removeAll()
        // The filter is always true, so every request in the queue is cancelled.
        queue?.cancelAll { true }
        unclaimed.clear()
    }

    internal fun send(builder: EPRequestBuilder): Int {
        // With no context loaded there is no queue, so send returns -1 without using up an id.
        val queue = queue() ?: return -1
        val id = ids.incrementAndGet()
        val path = builder.segments.joinToString("/")
        // For example, a=1 and b="x y" give "a=1&b=x+y", because URLEncoder encodes a space as a
        // plus sign.
        val form = builder.parameters.entries.joinToString("&") {
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
        }
        val inBody = builder.method == EPRequest.Method.post || builder.method == EPRequest.Method.put
        var url = listOf(baseUrl, basePath, path).filter { it.isNotEmpty() }.joinToString("/")
        // Uses & when the segments already contain a query.
        if (form.isNotEmpty() && !inBody) url += (if ('?' in url) "&" else "?") + form
        var contentType = builder.headers[EPRequestBuilder.CONTENT_TYPE]
        val body = when {
            // Explicit post data wins; for post and put the parameters are then dropped entirely.
            builder.postData != null -> builder.postData
            inBody && form.isNotEmpty() -> form.also {
                // The form content type applies only when the builder set no Content-Type.
                contentType = contentType ?: "application/x-www-form-urlencoded; charset=UTF-8"
            }
            else -> null
        }
        // Content-Type travels separately to EPRequest. Every other builder header overrides a
        // base header of the same name.
        val headers = HashMap(baseHeaders)
        builder.headers.filterKeys { it != EPRequestBuilder.CONTENT_TYPE }.forEach { (name, value) -> headers[name] = value }
        settings.certificate?.let { headers["User-Agent"] = (System.getProperty("http.agent") ?: "") + it.userAgentAppending }

        // lateinit is needed because the success lambda reads request.responseHeaders, which
        // refers to the request being built.
        lateinit var request: EPRequest
        request = EPRequest(builder.method, url, body?.toByteArray(Charsets.UTF_8), contentType, headers,
            { text ->
                val content = text.toByteArray(Charsets.UTF_8)
                deliver(id) { it.onRequestComplete(id, content, path, request.responseHeaders) }
            },
            { error ->
                val network = EposError.Network(id, error.toErrorType(), error.networkResponse?.data ?: ByteArray(0))
                deliver(id) { it.onRequestError(network) }
            })
        // Listeners are told on the caller's thread, before the request is queued.
        listeners.forEach { it.onRequestStarted(id, path) }
        // Sent from another thread, the request joins the queue from the main thread, where its answer is delivered.
        if (Looper.myLooper() == Looper.getMainLooper()) queue.add(request) else main.post { queue.add(request) }
        return id
    }

    /**
     * On the main thread: an answer is taken when a listener unregisters on it; else it is kept (the latest ones).
     */
    private fun deliver(id: Int, to: List<EPRequestManagerListener> = listeners, answer: (EPRequestManagerListener) -> Unit) {
        // If a listener unregistered during its callback, the list shrinks and the answer counts
        // as taken. Otherwise it is stored, and once there are 65 entries the lowest id is
        // evicted.
        val count = listeners.size
        to.forEach(answer)
        if (listeners.size < count) {
            unclaimed.remove(id)
        } else {
            unclaimed[id] = answer
            if (unclaimed.size > KEPT_ANSWERS) unclaimed.keys.minOrNull()?.let { unclaimed.remove(it) }
        }
    }

    /**
     * The lock makes concurrent sends share one queue instead of each building its own.
     */
    private fun queue(): RequestQueue? = synchronized(this) {
        queue ?: context?.let { context ->
            if (CookieHandler.getDefault() !== cookies) CookieHandler.setDefault(cookies)
            // With no certificate the socket factory is null, and HurlStack uses its default
            // factory.
            RequestQueue(NoCache(), BasicNetwork(HurlStack(null, socketFactory(context))), THREADS)
                .also { it.start(); queue = it }
        }
    }

    /**
     * Trusts the certificates of the keystore given in the settings, if any.
     */
    private fun socketFactory(context: Context): SSLSocketFactory? {
        val certificate = settings.certificate ?: return null
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        context.resources.openRawResource(certificate.keystoreId).use {
            keyStore.load(it, certificate.keystorePassword.toCharArray())
        }
        // Trust comes only from the keystore; no client key managers are given to the SSL context.
        val trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(keyStore) }
        return SSLContext.getInstance("TLS").apply { init(null, trust.trustManagers, null) }.socketFactory
    }

    /**
     * Order matters, because Volley's ClientError is a ServerError and its NoConnectionError is a
     * NetworkError.
     */
    private fun VolleyError.toErrorType(): EPRequest.Error = when (this) {
        is AuthFailureError -> EPRequest.Error.authFailureError
        is ClientError -> EPRequest.Error.unknownError
        is NoConnectionError -> EPRequest.Error.noConnectionError
        is TimeoutError -> EPRequest.Error.timeoutError
        is ServerError -> EPRequest.Error.serverError
        is NetworkError -> EPRequest.Error.networkError
        is ParseError -> EPRequest.Error.parseError
        else -> EPRequest.Error.unknownError
    }

    companion object {
        const val DEFAULT_BASE_PATH = "enduser-mobile-web/enduserAPI"
        private const val THREADS = 4
        private const val KEPT_ANSWERS = 64
        private val instance = EPRequestManager()

        @JvmStatic
        fun getInstance(): EPRequestManager = instance
    }
}
