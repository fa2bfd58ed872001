package com.drarefen.epos.enums

import com.drarefen.epos.models.Gateway

/**
 * The kinds of gateway, by the gateway's type number, with the template of their ids (pins).
 */
enum class BoxType(val type: Int, val pinTemplate: Regex) {
    Unknown(-1, Regex("(?!)")),
    ConnexoonTerrace(29, Regex("\\d{4}-\\d{4}-\\d{4}")),
    NetatmoSystem(-1, Regex("NETATMO-[0-9a-fA-F:]+")),
    NetatmoHomeCoach(-1, Regex("NETATMO_HOME_COACH-[0-9a-fA-F:]+")),
    MullerByNetatmoSystem(-1, Regex("NETATMO_MULLER-[0-9a-fA-F:]+"));

    companion object {
        /**
         * By the gateway's type, else by the template its id matches; Unknown for none.
         */
        @JvmStatic
        fun fromGateway(gateway: Gateway?): BoxType = gateway?.let { g ->
            entries.firstOrNull { it.type != -1 && it.type == g.type }
                ?: entries.firstOrNull { it.pinTemplate.matches(g.gateWayId) }
        } ?: Unknown

        /**
         * The box type, and its subtype when the box type has subtypes (none of these has).
         */
        @JvmStatic
        fun fromTypeAndSubType(gateway: Gateway?): Pair<BoxType?, ISubtype?> =
            fromGateway(gateway).takeIf { it != Unknown } to null
    }
}
