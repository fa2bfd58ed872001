/*
 * Checks the waitForEvent extensions for a pair of event names and for a single name against
 * events queued on the server, and checks that a pair with no matching event runs its timeout
 * callback. Events are queued in the order SecondEvent, ExecutionStateChangedEvent, FirstEvent, so
 * the pair meets its second name first.
 */
package com.drarefen.epos.manager

import android.app.Application
import com.drarefen.epos.extension.waitForEvent
import com.drarefen.epos.models.EventPoll
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import kotlin.time.Duration.Companion.milliseconds

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PollManagerTest : LoggedInCloud() {

    @Test
    fun eventsFromTheStandInReachTheirListeners() {
        var first: EventPoll? = null
        var second: EventPoll? = null
        ("FirstEvent" to "SecondEvent").waitForEvent({ first = it }, { second = it })
        var single: EventPoll? = null
        "ExecutionStateChangedEvent".waitForEvent { single = it }

        // SecondEvent is queued before FirstEvent, so the pair completes on it and the first
        // callback must never run.
        queueEvent("SecondEvent", "failureType" to "NONE")
        queueEvent("ExecutionStateChangedEvent", "execId" to "e1", "newState" to "COMPLETED")
        queueEvent("FirstEvent")

        assertEquals("NONE", await { second }.failureType)
        assertEquals("e1", await { single }.execId)
        // The newState text "COMPLETED" must be parsed into eventNewState.
        assertEquals("COMPLETED", single!!.eventNewState.name)
        assertNull("the pair stops at its first event", first)
    }

    @Test
    fun waitingPairTimesOutWhenNoEventComes() {
        var timedOut = false
        ("NeverEvent" to "NorThisEvent").waitForEvent({}, {}, 200.milliseconds) { timedOut = true }
        // The last argument runs on timeout; with no matching event it must set the flag within
        // await's 10 seconds.
        await { timedOut }
    }
}
