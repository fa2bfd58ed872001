package com.drarefen.epos.listeners

/**
 * Hears the other controllables a device can be driven as.
 */
interface AlternativeControllablesListener : EPListener {

    fun onAlternativeControllablesReceived(deviceURL: String, controllables: List<String>)
}
