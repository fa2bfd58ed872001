/*
 * Turns an integer request id into a result by attaching a listener to the shared EPRequestManager
 * instance. Both functions check for -1 before registering. The callback version waits for a
 * completion or network error carrying the same id, removes its listener, then passes on the UTF-8
 * body or the error's type and converted content. The suspending version runs the same flow inside
 * suspendCancellableCoroutine and runCatching, so the caller gets a Result with the body and
 * response headers, or a failure holding an IllegalStateException whose message is the EPError
 * text.
 */
package com.drarefen.epos.extension

import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.EposError
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestManager
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Returns the receiver id unchanged, including -1, after error has been called for it.
 */
fun Int.request(
    success: (content: String) -> Unit = {},
    error: (type : EPRequest.Error?, param: EPError) -> Unit = { _, _ -> },
):Int {
    // -1 marks a request id that could not be created
    if (this == -1){
        // The error type is null because no network request exists to classify.
        error(null,EPError(
            "REQUEST_INVALID",""
        ))
        return this
    }
    // The receiver is copied here because inside the anonymous listener `this` means the listener.
    val id = this
    EPRequestManager.getInstance().registerListener(object:
        EPRequestManager.EPRequestManagerListener {
        override fun onRequestStarted(id: Int, path: String) {
        }

        override fun onRequestComplete(
            requestId: Int,
            content: ByteArray?,
            path: String,
            responseHeadersMap: MutableMap<String, String>?,
        ) {

            // The listener sees events for other requests too, so it acts only on its own id.
            if (requestId == id) {
                // It unregisters before calling back, so later events for this id are not handled
                // by this listener again.
                EPRequestManager.getInstance().unregisterListener(this)
                // A null body becomes an empty string, so success never receives null.
                success(content?.toString(Charsets.UTF_8) ?: "")
            }
        }

        override fun onRequestError(eposError: EposError.Network) {
            if (eposError.requestId == id) {
                EPRequestManager.getInstance().unregisterListener(this)
                error(eposError.errorType, eposError.content.toEPError())

            }
        }
    })
    return id

}

suspend fun Int.coroutineRequest(
): Result<Pair<String, Map<String,String>>> {
    // runCatching turns each resumeWithException below into a Result failure instead of a thrown
    // exception.
    return runCatching {
        suspendCancellableCoroutine { continuation ->
            val id = this
            if (this == -1) {
                continuation.resumeWithException(
                    IllegalStateException(
                        EPError(
                            "REQUEST_INVALID", ""
                        ).toString()
                    )
                )
                // Without this return the listener would still be registered for an id that has no
                // request.
                return@suspendCancellableCoroutine
            }
            EPRequestManager.getInstance()
                .registerListener(object : EPRequestManager.EPRequestManagerListener {
                    override fun onRequestStarted(id: Int, path: String) {
                    }

                    override fun onRequestComplete(
                        requestId: Int,
                        content: ByteArray?,
                        path: String,
                        responseHeadersMap: MutableMap<String, String>?
                    ) {

                        if (requestId == id) {
                            EPRequestManager.getInstance().unregisterListener(this)
                            // Null headers become an empty map, so a success always holds a
                            // non-null pair.
                            continuation.resume(
                                Pair(
                                    content?.toString(Charsets.UTF_8) ?: "",
                                    responseHeadersMap ?: emptyMap()
                                )
                            )
                        }
                    }

                    override fun onRequestError(eposError: EposError.Network) {
                        if (eposError.requestId == id) {
                            EPRequestManager.getInstance().unregisterListener(this)
                            continuation.resumeWithException(
                                IllegalStateException(eposError.content.toEPError().toString())
                            )
                        }
                    }
                }.also { listener ->
                    // A cancelled caller no longer waits, so its listener leaves the shared manager.
                    continuation.invokeOnCancellation { EPRequestManager.getInstance().unregisterListener(listener) }
                })

        }
    }
}
