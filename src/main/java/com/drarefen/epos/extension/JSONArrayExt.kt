package com.drarefen.epos.extension

import org.json.JSONArray

/**
 * The array's items as text; a missing array gives an empty list.
 */
fun JSONArray?.asStringList(): List<String> =
    if (this == null) emptyList() else (0 until length()).map { optString(it) }

/**
 * The array's items as numbers (0 for an item that is not one); a missing array gives an empty list.
 */
fun JSONArray?.asIntList(): List<Int> =
    if (this == null) emptyList() else (0 until length()).map { optInt(it) }
