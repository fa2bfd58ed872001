/*
 * Sends place updates and deletes to the server when EPPlaceRequest.Factory picks online mode.
 */
package com.drarefen.epos.provider.place

import com.drarefen.epos.models.Place
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder
import org.json.JSONObject

/**
 * The place write operations sent to the server; the changes come back as place events.
 */
internal object PlaceRequestOnline : IPlaceRequest {

    /**
     * Only label and type are sent, so placeName and subPlaces stay out of the body.
     */
    override fun updatePlace(place: Place): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.put)
        .headerContentTypeJsonUtf8()
        .setUrl("setup", "places", place.placeOID)
        .setPostData(JSONObject().put("label", place.label).put("type", place.placeType))
        .send()

    /**
     * The place is named only by its oid in the path, and no body is sent.
     */
    override fun deletePlace(placeOID: String): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.delete)
        .setUrl("setup", "places", placeOID)
        .send()
}
