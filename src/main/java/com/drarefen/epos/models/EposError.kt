package com.drarefen.epos.models

import com.drarefen.epos.requests.EPRequest

/**
 * An error of the SDK.
 */
sealed class EposError {

    /**
     * A request that ended in error: its id, the kind of error and the body of the answer (empty without one).
     */
    class Network(val requestId: Int, val errorType: EPRequest.Error?, val content: ByteArray) : EposError()
}
