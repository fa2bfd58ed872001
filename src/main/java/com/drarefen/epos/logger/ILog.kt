package com.drarefen.epos.logger

/**
 * Logger of the SDK, one method per level.
 */
interface ILog {

    fun d(tag: String, message: String)

    fun i(tag: String, message: String)

    fun w(tag: String, message: String)

    fun e(tag: String, message: String)
}
