package com.lorvivik.connexoon.device.interfaces;

import com.drarefen.epos.models.Action;
import com.lorvivik.connexoon.enums.CEnums;

/**
 * A device that an ambiance can set on its own.
 */
public interface CAmbianceDevice {

    /** The action that the ambiance of this type runs on the device (up or down), or null for none. */
    Action getDefaultActionForAmbiance(CEnums.AmbianceType type, boolean isUp);
}
