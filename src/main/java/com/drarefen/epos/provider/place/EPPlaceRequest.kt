package com.drarefen.epos.provider.place

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.models.Place
import com.drarefen.epos.provider.IProvider

/**
 * The place requests: to the server, or in offline mode to PlaceRequestOffline, which changes the
 * managers itself. Each returns a request id.
 */
object EPPlaceRequest {

    internal object Factory : IProvider<IPlaceRequest> {
        override fun provide(): IPlaceRequest = if (EPOSAgent.isOffLine) PlaceRequestOffline else PlaceRequestOnline
    }

    fun updatePlace(place: Place): Int = Factory.provide().updatePlace(place)

    fun deletePlace(placeOID: String): Int = Factory.provide().deletePlace(placeOID)
}
