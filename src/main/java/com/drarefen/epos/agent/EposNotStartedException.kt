package com.drarefen.epos.agent

/**
 * Thrown when the SDK is used before startEpos.
 */
class EposNotStartedException(message: String) : RuntimeException(message)
