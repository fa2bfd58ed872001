/*
 * Applies place edits and deletions to two local managers, PlaceManager and EPPlacesManager,
 * instead of sending a request. updatePlace copies type, name and label onto each manager's stored
 * place with the same OID, then fires that manager's notifications. deletePlace defers removal to
 * a timer task. Both return 0 at once, whether or not a match exists.
 */
package com.drarefen.epos.provider.place

import com.drarefen.epos.extension.scheduleTimerTask
import com.drarefen.epos.manager.EPPlacesManager
import com.drarefen.epos.manager.PlaceManager
import com.drarefen.epos.models.Place

internal object PlaceRequestOffline: IPlaceRequest {

    override fun updatePlace(place: Place): Int {
        PlaceManager.getInstance().run {
            // An unknown OID leaves this manager untouched and sends no notifications.
            getPlaceById(place.placeOID)?.run {
                placeType = place.placeType
                placeName = place.placeName
                label = place.label
                notifyPlaceUpdated(place.placeOID)
                notifyPlaceEvent()
            }
        }
        EPPlacesManager.getInstance().run {
            getPlaceByOID(place.placeOID)?.run {
                placeName = place.placeName
                placeType = place.placeType
                label = place.label
                addOrUpdatePlace(this)
                notifyPlaceUpdated(this)
            }
        }
        return 0
    }

    override fun deletePlace(placeOID: String): Int {
        // The removal runs 3000 ms later, so callers get 0 while both managers still hold the
        // place.
        scheduleTimerTask(3000L) {
            PlaceManager.getInstance().run {
                removePlaceFromManager(getPlaceById(placeOID))
                notifyPlaceDeleted(placeOID)
                notifyPlaceEvent()
            }
            EPPlacesManager.getInstance().run {
                val place = allPlaces.firstOrNull { it.oid == placeOID }
                if(place != null) {
                    // places becomes a filtered copy of allPlaces without any entry carrying this
                    // OID.
                    places = allPlaces.filter { it.oid != placeOID }
                    notifyPlaceDeleted(place)
                }
            }
        }
        return 0
    }
}
