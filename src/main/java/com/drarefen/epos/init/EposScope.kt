/*
 * A process-wide coroutine scope that runs on the IO dispatcher. Its SupervisorJob keeps one
 * failing child from cancelling the others.
 */
package com.drarefen.epos.init

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

public object EposScope : CoroutineScope {

    private val job = SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.IO
}
