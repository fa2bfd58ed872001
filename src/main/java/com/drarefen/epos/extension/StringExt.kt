/*
 * String helpers for percent-encoding, numeric checks and waiting for events from the shared
 * PollManager instance. Each wait registers an EventListener. When a matching event arrives, the
 * listener removes itself and then runs the callback for that event. The name-based variants
 * compare EventPoll.eventName with the receiver string or pair. The type-based variants use
 * reified generics to match Event subclasses. The timed variants also start a java.util.Timer:
 * after the duration it unregisters the listener and calls onTimeout, unless a match has already
 * set the isCompleted flag the two share.
 */
package com.drarefen.epos.extension

import android.net.Uri
import com.drarefen.epos.events.Event
import com.drarefen.epos.listeners.EventListener
import com.drarefen.epos.manager.PollManager
import com.drarefen.epos.models.EventPoll
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Timer
import java.util.TimerTask
import kotlin.time.Duration

/**
 * Uri.encode keeps letters, digits and the allowed characters and percent-encodes everything else,
 * so "a b" becomes "a%20b".
 */
fun String.encodeUri(allowedCharacters : String = "_-!.~'()*"):String{
    return try {
        Uri.encode(this, allowedCharacters)
    } catch (e: UnsupportedEncodingException) {
        // On failure the input is returned unencoded.
        e.printStackTrace()
        this
    }
}
fun String.encodeUtf8():String{
    return try {
        // This is form encoding, so "a b" becomes "a+b", whereas encodeUri gives "a%20b".
        URLEncoder.encode(this, "UTF-8")
    } catch (e: UnsupportedEncodingException) {
        e.printStackTrace()
        this
    }
}
fun String.waitForEvent(onSuccess: (EventPoll) -> Unit){
    PollManager.getInstance().registerEventListener(object:EventListener {
        override fun onEventReceived(eventPoll: EventPoll) {
            // The label refers to the receiver string, since plain `this` is the listener.
            if(eventPoll.eventName == this@waitForEvent){
               PollManager.getInstance().unregisterEventListener(this)
               onSuccess(eventPoll)
            }
        }

        override fun onEventReceived(event: Event) {

        }
    })

}
/**
 * The first name is checked before the second, so if both names are equal only onFirstEvent runs.
 */
fun Pair<String,String>.waitForEvent(onFirstEvent: (EventPoll) -> Unit,onSecondEvent: (EventPoll) -> Unit){
    PollManager.getInstance().registerEventListener(object:EventListener {
        override fun onEventReceived(eventPoll: EventPoll) {
                if(eventPoll.eventName == this@waitForEvent.first){
               PollManager.getInstance().unregisterEventListener(this)
               onFirstEvent(eventPoll)
            }else if(eventPoll.eventName == this@waitForEvent.second){
               PollManager.getInstance().unregisterEventListener(this)
               onSecondEvent(eventPoll)
            }
        }

        override fun onEventReceived(event: Event) {
        }
    })

}
fun Pair<String,String>.waitForEvent(onFirstEvent: (EventPoll) -> Unit,onSecondEvent: (EventPoll) -> Unit, timeout: Duration, onTimeout: () -> Unit){
    // Captured by both the listener and the timer task, this is how the timer learns that an event
    // already matched.
    var isCompleted = false
    val eventListener = object : EventListener {
        override fun onEventReceived(eventPoll: EventPoll) {
            when (eventPoll.eventName) {
                this@waitForEvent.first -> {
                    PollManager.getInstance().unregisterEventListener(this)
                    isCompleted = true
                    onFirstEvent(eventPoll)
                }
                this@waitForEvent.second -> {
                    PollManager.getInstance().unregisterEventListener(this)
                    isCompleted = true
                    onSecondEvent(eventPoll)
                }
            }
        }

        override fun onEventReceived(event: Event) {
        }

    }
    PollManager.getInstance().registerEventListener(eventListener)
    // Fires once; inWholeMilliseconds drops fractions, so 1.5 ms of timeout becomes a 1 ms delay.
    Timer().schedule(object : TimerTask() {
        override fun run() {
            if (!isCompleted) {
                PollManager.getInstance().unregisterEventListener(eventListener)
                onTimeout()
            }
        }
    }, timeout.inWholeMilliseconds)

}

/**
 * The functions are reified and inline so that `is F` and `is S` can be checked at runtime, and F
 * is tested first when an event matches both.
 */
inline fun <reified F : Event, reified S : Event> waitForEvent(
    crossinline onFirstEvent: (F) -> Unit,
    crossinline onSecondEvent: (S) -> Unit,
) {
    PollManager.getInstance().registerEventListener(object : EventListener {
        override fun onEventReceived(event: Event) {
            when (event) {
                is F -> {
                    PollManager.getInstance().unregisterEventListener(this)
                    onFirstEvent(event)
                }

                is S -> {
                    PollManager.getInstance().unregisterEventListener(this)
                    onSecondEvent(event)

                }
            }
        }
    })
}
/**
 * crossinline is required because the callbacks run inside the anonymous listener and timer task,
 * not directly in the inline body.
 */
inline fun <reified F : Event, reified S : Event> waitForEvent(
    crossinline onFirstEvent: (F) -> Unit,
    crossinline onSecondEvent: (S) -> Unit, timeout: Duration, crossinline onTimeout: () -> Unit) {
    var isCompleted = false
    val eventListener = object : EventListener {
        override fun onEventReceived(event: Event) {
            when (event) {
                is F -> {
                    PollManager.getInstance().unregisterEventListener(this)
                    isCompleted = true
                    onFirstEvent(event)
                }
                is S -> {
                    PollManager.getInstance().unregisterEventListener(this)
                    isCompleted = true
                    onSecondEvent(event)
                }
            }
        }

    }
    PollManager.getInstance().registerEventListener(eventListener)
    Timer().schedule(object : TimerTask() {
        override fun run() {
            if (!isCompleted) {
                PollManager.getInstance().unregisterEventListener(eventListener)
                onTimeout()
            }
        }
    }, timeout.inWholeMilliseconds)
}
fun String.isNumeric(): Boolean {
    // Allows an optional leading minus and an optional fraction with at least one digit: "-12.5"
    // matches, while "+3", ".5", "12." and "1e3" do not.
    return this.matches(Regex("^-?\\d+(\\.\\d+)?$"))
}
