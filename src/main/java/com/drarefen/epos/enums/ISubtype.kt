package com.drarefen.epos.enums

/**
 * A subtype of a box type, by the gateway's subType number.
 */
interface ISubtype {
    val subType: Int
}
