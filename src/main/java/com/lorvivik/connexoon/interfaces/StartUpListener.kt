package com.lorvivik.connexoon.interfaces

/**
 * Listener of a start-up process (AbstractStartup).
 */
interface StartUpListener
