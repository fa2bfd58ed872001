package com.drarefen.epos.extension

import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

private val timerTasks = Executors.newSingleThreadScheduledExecutor { task -> Thread(task).apply { isDaemon = true } }

/**
 * Runs block once, delayMs milliseconds from now, on the one timer thread that all these tasks share, so that
 * two tasks never change the same managers at once.
 */
fun scheduleTimerTask(delayMs: Long, block: () -> Unit) {
    timerTasks.schedule(Runnable(block), delayMs, TimeUnit.MILLISECONDS)
}
