package com.drarefen.epos.listeners

import com.drarefen.epos.events.Event
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.EventPoll
import com.drarefen.epos.requests.EPRequest

/**
 * Hears the events that PollManager fetches: each as it came, and as a typed event when it has a type.
 */
interface EventListener : EPListener {

    fun onEventReceived(event: Event)

    fun onEventReceived(eventPoll: EventPoll) {}

    fun onFetchError(errorCode: EPRequest.Error?, code: Int, exceptionMessage: String?, epError: EPError?) {}
}
