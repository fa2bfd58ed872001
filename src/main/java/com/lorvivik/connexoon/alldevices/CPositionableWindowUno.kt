package com.lorvivik.connexoon.alldevices

/**
 * The single-motor window, whose device metadata tells a sliding window from a default (hinged) one.
 */
class CPositionableWindowUno {

    companion object {
        @JvmStatic
        fun getMetadataForSlidingType(): String = """{"windowType":"sliding"}"""

        @JvmStatic
        fun getMetadataForDefaultType(): String = """{"windowType":"default"}"""
    }
}
