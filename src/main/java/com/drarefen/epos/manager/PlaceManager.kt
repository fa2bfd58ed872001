/*
 * Keeps the setup's place tree and a flat list of all its places, and mirrors the list into
 * EPPlacesManager on each setRootPlace. While initialized, it takes poll events. A place create,
 * update or delete event refetches setup/places and rebuilds the tree, then tells this class's
 * listeners and EPPlacesManager. clear() unregisters and empties both lists.
 */
package com.drarefen.epos.manager

import com.drarefen.epos.events.Event
import com.drarefen.epos.extension.request
import com.drarefen.epos.listeners.EventListener
import com.drarefen.epos.models.EventPoll
import com.drarefen.epos.models.Place
import com.drarefen.epos.requests.EPRequestBuilder
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Holds the places (house, floors, rooms) of the setup and keeps them current from the place events.
 */
class PlaceManager private constructor() : EPOSManager, EventListener {

    interface Listener {
        fun onPlaceUpdated(oid: String) {}
        fun onPlaceDeleted(oid: String) {}
        fun onPlaceEvent() {}
    }

    private val listeners = CopyOnWriteArraySet<Listener>()

    @Volatile
    var rootPlace: Place? = null
        private set

    @Volatile
    private var places: List<Place> = emptyList()

    val allPlaces: List<Place>
        get() = places

    fun setRootPlace(root: Place?) {
        rootPlace = root
        // The flat list comes from the root, and a null root empties it.
        places = root?.allPlaces.orEmpty()
        EPPlacesManager.getInstance().places = places
    }

    fun getPlaceById(oid: String?): Place? = places.firstOrNull { it.placeOID == oid }

    /**
     * Removes the place by identity, from the flat list only; rootPlace and EPPlacesManager keep
     * it.
     */
    fun removePlaceFromManager(place: Place?) {
        places = places.filter { it !== place }
    }

    fun registerListener(listener: Listener) {
        listeners.add(listener)
    }

    fun unregisterListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun notifyPlaceUpdated(oid: String) = listeners.forEach { it.onPlaceUpdated(oid) }

    fun notifyPlaceDeleted(oid: String) = listeners.forEach { it.onPlaceDeleted(oid) }

    fun notifyPlaceEvent() = listeners.forEach { it.onPlaceEvent() }

    /**
     * This overload ignores every event; place events are handled in the EventPoll overload.
     */
    override fun onEventReceived(event: Event) {}

    /**
     * A created, updated or deleted place reloads the places, then tells the listeners.
     */
    override fun onEventReceived(eventPoll: EventPoll) {
        if (eventPoll.eventName !in PLACE_EVENTS) return
        // optString gives an empty string when placeOID is missing.
        val oid = eventPoll.json.optString("placeOID")
        // Reloads the whole tree rather than patching one place. The deleted place is looked up
        // before the reload replaces the list, because afterwards it is gone. An updated place is
        // looked up after the reload, to get the fresh object.
        EPRequestBuilder.create().setUrl("setup", "places").send().request(success = { body ->
            val deleted = getPlaceById(oid)
            setRootPlace(Place(JSONObject(body)))
            if (eventPoll.eventName == "PlaceDeletedEvent") {
                notifyPlaceDeleted(oid)
                deleted?.let { EPPlacesManager.getInstance().notifyPlaceDeleted(it) }
            } else {
                notifyPlaceUpdated(oid)
                getPlaceById(oid)?.let { EPPlacesManager.getInstance().notifyPlaceUpdated(it) }
            }
            notifyPlaceEvent()
        })
    }

    override fun initialize() {
        PollManager.getInstance().registerEventListener(this)
    }

    /**
     * Passing null also clears the places held by EPPlacesManager.
     */
    override fun clear() {
        PollManager.getInstance().unregisterEventListener(this)
        setRootPlace(null)
        listeners.clear()
    }

    companion object {
        private val PLACE_EVENTS = setOf("PlaceCreatedEvent", "PlaceUpdatedEvent", "PlaceDeletedEvent")
        private val instance = PlaceManager()

        @JvmStatic
        fun getInstance(): PlaceManager = instance
    }
}
