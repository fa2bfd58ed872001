/*
 * Pairs each external service constant with a lowercase path string; the constant name and path
 * differ for OPEN_DOORS and both LORVIVIK entries.
 */
package com.drarefen.epos.enums

/**
 * The external services, each with its path.
 */
enum class ExternalService(val path: String) {
    ARISTON("ariston"),
    AUGUST("august"),
    DEDIETRICHSTC("dedietrichstc"),
    DELTADORE("deltadore"),
    ELIOT("eliot"),
    JSW("jsw"),
    MULLER("muller"),
    NEST("nest"),
    NETATMO("netatmo"),
    OPEN_DOORS("opendoors"),
    LORVIVIK_PROTECT("somfyprotect"),
    LORVIVIK_THERMOSTAT("somfythermostat"),
    WISER("wiser")
}
