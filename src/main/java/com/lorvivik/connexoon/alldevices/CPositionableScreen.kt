package com.lorvivik.connexoon.alldevices

import com.drarefen.epos.device.overkiz.PositionableScreen
import org.json.JSONObject

/**
 * The app's positionable screen.
 */
open class CPositionableScreen(jsonObject: JSONObject) : PositionableScreen(jsonObject) {

    companion object {
        /**
         * Whether the controllable is an interior blind driven by a Sonesse 40 motor (e.g.
         * "io:InteriorBlindSonesse40IOComponent"), which shares the PositionableScreen widget.
         */
        @JvmStatic
        fun IsInteriorBlindSonesse40(controllableName: String?): Boolean =
            controllableName?.contains("Sonesse40", ignoreCase = true) == true
    }
}
