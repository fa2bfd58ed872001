package com.lorvivik.connexoon.manager

import com.drarefen.epos.manager.EPOSManager

/**
 * Base of the app's own managers: started after login, cleared before the next one.
 */
abstract class ConnexoonManager : EPOSManager
