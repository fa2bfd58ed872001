package com.lorvivik.connexoon

/**
 * Texts shared with the other apps of the maker, told in this app's name.
 */
object ConnexoonCompatabilityHelper {

    /**
     * The string with the other app's name ("TaHoma") replaced by "Connexoon".
     */
    @JvmStatic
    fun getCompatibleString(resId: Int): String = Connexoon.CONTEXT.getString(resId).replace("TaHoma", "Connexoon")
}
