/*
 * Lists RTS device types, each pairing a widget name, which also serves as the RTDeviceType
 * widget, with a numeric id. Lookup goes either by widget text through fromString or by id through
 * fromId, and both fall back to unknown when nothing matches. Every id is distinct, so fromId
 * finds at most one entry, but DIY entries reuse the widget names of standard entries, so text
 * lookup cannot tell them apart.
 */
package com.drarefen.epos.enums

enum class RTSDeviceType(override val widget: String, val value: Int): RTDeviceType {
    RTSGeneric("RTSGeneric", 0),
    UpDownRollerShutter("UpDownRollerShutter", 1),
    UpDownExteriorVenetianBlind("UpDownExteriorVenetianBlind", 2),
    UpDownExteriorScreen("UpDownExteriorScreen", 3),
    UpDownHorizontalAwning("UpDownHorizontalAwning", 4),
    UpDownGarageDoor("UpDownGarageDoor", 5),
    OpenCloseGate("OpenCloseGate", 6),
    OnOffLight("OnOffLight", 7),
    RTSThermostat("RTSThermostat", 9),
    UpDownCurtain("UpDownCurtain", 10),
    UpDownDualCurtain("UpDownDualCurtain", 11),
    UpDownSwingingShutter("UpDownSwingingShutter", 12),
    StatelessOnOff("StatelessOnOff", 13),
    UpDownVenetianBlind("UpDownVenetianBlind", 14),
    UpDownScreen("UpDownScreen", 15),
    StatelessExteriorHeating("StatelessExteriorHeating", 16),
    OpenCloseSlidingGarageDoor("OpenCloseSlidingGarageDoor", 17),
    OpenCloseSlidingGarageDoorWithPedestrianPosition("OpenCloseSlidingGarageDoorWithPedestrianPosition", 18),
    UpDownGarageDoorWithVentilationPosition("UpDownGarageDoorWithVentilationPosition", 19),
    OpenCloseGateWithPedestrianPosition("OpenCloseGateWithPedestrianPosition", 20),
    OpenCloseSlidingGate("OpenCloseSlidingGate", 21),
    OpenCloseSlidingGateWithPedestrianPosition("OpenCloseSlidingGateWithPedestrianPosition", 22),
    DimmerOnOffLight("DimmerOnOffLight", 23),
    UpDownWindow("UpDownWindow", 24),

    /**
     * These ids are 400 plus the base type's id, e.g. 405 for UpDownGarageDoor's 5 and 421 for
     * OpenCloseSlidingGate's 21.
     */
    RTSGeneric4T("RTSGeneric4T", 400),
    UpDownGarageDoor4T("UpDownGarageDoor4T", 405),
    OpenCloseGate4T("OpenCloseGate4T", 406),
    OpenCloseSlidingGarageDoor4T("OpenCloseSlidingGarageDoor4T", 417),
    OpenCloseSlidingGate4T("OpenCloseSlidingGate4T", 421),
    UpDownZebraScreen("UpDownZebraScreen", 423),
    UpDownSheerScreen("UpDownSheerScreen", 424),
    UpDownCellularScreen("UpDownCellularScreen", 65559),
    UpDownBioclimaticPergola("UpDownBioclimaticPergola", 426),
    UpDownTopDownScreen("UpDownTopDownScreen", 427),
    UpDownBottomUpScreen("UpDownBottomUpScreen", 428),

    // UNKNOWN
    unknown("", -1),

    // RTS DIY Devices
    RTSDeviceTypeUpDownRollerShutterDIY("UpDownRollerShutter", 16 * 4096 + 1),
    /**
     * DIY ids are 16 * 4096 = 65536 plus the id of the standard type with the same widget, e.g.
     * 65536 + 2 = 65538 for UpDownExteriorVenetianBlind's 2.
     */
    RTSDeviceUpDownExteriorVenetianBlindDIY("UpDownExteriorVenetianBlind", 16 * 4096 + 2),
    RTSDeviceUpDownExteriorScreenDIY("UpDownExteriorScreen", 16 * 4096 + 3),
    RTSDeviceUpDownCurtainDIY("UpDownCurtain", 16 * 4096 + 10),
    RTSDeviceUpDownDualCurtainDIY("UpDownDualCurtain", 16 * 4096 + 11),
    RTSDeviceUpDownSwingingShutterDIY("UpDownSwingingShutter", 16 * 4096 + 12),
    RTSDeviceStatelessOnOffDIY("StatelessOnOff", 16 * 4096 + 13),
    RTSDeviceUpDownVenetianBlindDIY("UpDownVenetianBlind", 16 * 4096 + 14),
    RTSDeviceOnOffLightDIY("OnOffLight", 16 * 4096 + 7),
    RTSDeviceUpDownScreenDIY("UpDownScreen", 16 * 4096 + 15),

    RTSDeviceTypeUpDownGarageDoorDIY("UpDownGarageDoor", 16 * 4096 + 5),
    RTSDeviceTypeOpenCloseGateDIY("OpenCloseGate", 16 * 4096 + 6),

    RTSDeviceTypeOpenCloseSlidingGarageDoorDIY("OpenCloseSlidingGarageDoor", 16 * 4096 + 17),

    RTSDeviceTypeOpenCloseSlidingGarageDoorWithPedestrianPositionDIY("OpenCloseSlidingGarageDoorWithPedestrianPosition", 16 * 4096 + 18),
    RTSDeviceTypeUpDownGarageDoorWithVentilationPositionDIY("UpDownGarageDoorWithVentilationPosition", 16 * 4096 + 19),
    RTSDeviceTypeOpenCloseGateWithPedestrianPositionDIY("OpenCloseGateWithPedestrianPosition", 16 * 4096 + 20),
    RTSDeviceTypeOpenCloseSlidingGateDIY("OpenCloseSlidingGate", 16 * 4096 + 21),
    RTSDeviceTypeOpenCloseSlidingGateWithPedestrianPositionDIY("OpenCloseSlidingGateWithPedestrianPosition", 16 * 4096 + 22);

    /**
     * fromString compares against this widget text rather than the constant name.
     */
    override fun toString(): String = widget

    companion object {
        /**
         * find returns the first match in declaration order, so a DIY widget name resolves to its
         * standard entry, never to the DIY one; null text matches nothing and an empty string
         * matches unknown.
         */
        @JvmStatic
        fun fromString(text: String?): RTSDeviceType =
            values().find { text?.equals(it.toString(), ignoreCase = true) == true } ?: unknown

        /**
         * Exact id match only; an id absent from the list, such as 8, gives unknown.
         */
        @JvmStatic
        fun fromId(id: Int): RTSDeviceType =
            values().find { id == it.value } ?: unknown
    }
}
