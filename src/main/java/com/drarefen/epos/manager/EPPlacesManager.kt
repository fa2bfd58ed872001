/*
 * Keeps the places as a volatile list replaced whole on each change, with lookup by placeOID and
 * listeners that callers notify by hand. allPlaces returns that same list.
 */
package com.drarefen.epos.manager

import com.drarefen.epos.models.Place
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The places of the setup for the newer API, by place object; PlaceManager keeps them current.
 */
class EPPlacesManager private constructor() : EPOSManager {

    interface Listener {
        fun onPlaceUpdated(place: Place) {}
        fun onPlaceDeleted(place: Place) {}
    }

    private val listeners = CopyOnWriteArraySet<Listener>()

    @Volatile
    var places: List<Place> = emptyList()

    val allPlaces: List<Place>
        get() = places

    fun getPlaceByOID(oid: String?): Place? = places.firstOrNull { it.placeOID == oid }

    /**
     * Removes any place with the same placeOID and appends the new one, so an update moves it to
     * the end: A, B, C updated at B gives A, C, B.
     */
    fun addOrUpdatePlace(place: Place) {
        places = places.filter { it.placeOID != place.placeOID } + place
    }

    fun registerListener(listener: Listener) {
        listeners.add(listener)
    }

    fun unregisterListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun notifyPlaceUpdated(place: Place) = listeners.forEach { it.onPlaceUpdated(place) }

    fun notifyPlaceDeleted(place: Place) = listeners.forEach { it.onPlaceDeleted(place) }

    override fun initialize() {}

    /**
     * Clearing also drops the listeners, so they must register again.
     */
    override fun clear() {
        places = emptyList()
        listeners.clear()
    }

    companion object {
        private val instance = EPPlacesManager()

        @JvmStatic
        fun getInstance(): EPPlacesManager = instance
    }
}
