/*
 * Holds the raw partner offer objects set by the init parser. The list is replaced whole, and
 * clear() empties it.
 */
package com.drarefen.epos.manager

import org.json.JSONObject

/**
 * Holds the partner offers of the current gateway.
 */
class PartnerOfferManager private constructor() : EPOSManager {

    @Volatile
    var partnerOffers: List<JSONObject> = emptyList()

    override fun initialize() {}

    override fun clear() {
        partnerOffers = emptyList()
    }

    companion object {
        private val instance = PartnerOfferManager()

        @JvmStatic
        fun getInstance(): PartnerOfferManager = instance
    }
}
