/*
 * Sends every SDK log line to Android logcat, each ILog level to the Log method of the same level,
 * under the given tag.
 */
package com.drarefen.epos.logger

import android.util.Log

/**
 * Logs to logcat.
 */
object DefaultLogger : ILog {

    override fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    override fun i(tag: String, message: String) {
        Log.i(tag, message)
    }

    override fun w(tag: String, message: String) {
        Log.w(tag, message)
    }

    override fun e(tag: String, message: String) {
        Log.e(tag, message)
    }
}
