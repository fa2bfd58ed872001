package com.drarefen.epos.models

/**
 * An error answered by the server: its code and its message.
 */
data class EPError(val errorCode: String?, val errorMessage: String?)
