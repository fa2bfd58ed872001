package com.drarefen.epos.extension

import java.util.Timer
import kotlin.concurrent.schedule

/**
 * Runs block once, delayMs milliseconds from now, on a timer thread of its own that ends with it.
 */
fun scheduleTimerTask(delayMs: Long, block: () -> Unit) {
    val timer = Timer(true)
    timer.schedule(delayMs) {
        timer.cancel()
        block()
    }
}
