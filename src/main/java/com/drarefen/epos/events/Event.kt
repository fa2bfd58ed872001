package com.drarefen.epos.events

/**
 * An event of the server's event queue.
 *
 * @param timestamp the timestamp of the event
 * @param name the event name
 */
open class Event(val timestamp: Long, val name: String)
