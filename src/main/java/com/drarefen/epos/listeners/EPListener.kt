package com.drarefen.epos.listeners

/**
 * Marks the listeners of the SDK.
 */
interface EPListener
