package com.lorvivik.connexoon.enums;

/**
 * The app's shared enums.
 */
public class CEnums {

    /** The moments an ambiance is made for. */
    public enum AmbianceType {
        MORNING, DAY, EVENING, NIGHT
    }
}
