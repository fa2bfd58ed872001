package com.drarefen.epos.manager

/**
 * Started and cleared with the other managers; the places are in PlaceManager and EPPlacesManager. It keeps no state, so initialize() and clear() do nothing.
 */
class EPPlaceManager private constructor() : EPOSManager {

    override fun initialize() {}

    override fun clear() {}

    companion object {
        private val instance = EPPlaceManager()

        @JvmStatic
        fun getInstance(): EPPlaceManager = instance
    }
}
