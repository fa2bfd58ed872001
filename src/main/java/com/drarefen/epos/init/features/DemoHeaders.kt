/*
 * Fixed headers that features pass to the parser with bundled demo files.
 */
@file:JvmName("InitFeatureKt")

package com.drarefen.epos.init.features

internal val DEMO_HEADERS = mapOf("Content-Type" to "json")
