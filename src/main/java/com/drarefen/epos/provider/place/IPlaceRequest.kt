package com.drarefen.epos.provider.place

import com.drarefen.epos.models.Place

/**
 * The place write operations; each returns a request id.
 */
internal interface IPlaceRequest {
    fun updatePlace(place: Place): Int

    fun deletePlace(placeOID: String): Int
}
