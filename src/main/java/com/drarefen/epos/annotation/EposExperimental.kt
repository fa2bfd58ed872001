package com.drarefen.epos.annotation

/**
 * Marks an API that may still change.
 */
@RequiresOptIn(message = "This Epos API is experimental", level = RequiresOptIn.Level.WARNING)
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
annotation class EposExperimental
