package com.lorvivik.connexoon

/**
 * The cloud servers the app knows. The one in use is Connexoon.serverUrl[0], or the server stored by
 * the hidden picker (LocalPreferenceManager's selected server).
 */
object ConnexoonServer {

    @JvmField
    val TAHOMA = arrayOf("https://ha101-1.overkiz.com")

    @JvmField
    val PREPROD = arrayOf("https://ha102-1.overkiz.com")

    @JvmField
    val RECETTE = arrayOf("https://std5-1.overkiz.com")

    /**
     * The servers offered by EnvironmentActivity, by name.
     */
    @JvmField
    val SERVERS = linkedMapOf("Production" to TAHOMA[0], "Preproduction" to PREPROD[0], "Recette" to RECETTE[0])

    @JvmStatic
    fun isProdServer(): Boolean = isProdServer(Connexoon.serverUrl[0])

    @JvmStatic
    fun isProdServer(url: String?): Boolean = url == TAHOMA[0]
}
