package com.drarefen.epos.sendable

/**
 * An object that writes itself as one JSON object.
 */
interface Sendable {

    fun toJSON(): String
}
