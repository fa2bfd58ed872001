@file:JvmName("EposAgentKt")

package com.drarefen.epos.agent

import android.content.Context

/**
 * Entry point for the Epos SDK
 * This convenience function should be called before using any epos functionality
 * It stores application global information
 */
fun Context.startEpos(eposDeclaration: EposConfigBuilder.() -> Unit) {
    // Uses the application context so the stored config never holds the caller's Activity.
    val builder = EposConfigBuilder(applicationContext)
    eposDeclaration.invoke(builder)
    loadRequestSettings(builder)
    // Assigned last, so accessors keep throwing until build succeeds.
    EPOSAgent.epos = builder.build()
}

/**
 * Marker function to end the usual initializers or multiline getters
 */
internal fun eposNotStarted(): Nothing {
    // The Nothing return type lets `?: eposNotStarted()` fit any property type.
    throw EposNotStartedException("Epos has not been started. Call startEpos before using it")
}
