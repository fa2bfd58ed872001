package com.drarefen.epos.extension

import com.drarefen.epos.models.EPSite
import org.json.JSONArray

/**
 * The "sites" array of a discovery event as sites; entries that are not objects are skipped.
 */
fun JSONArray.toEPSite(): List<EPSite> = (0 until length()).mapNotNull { i -> optJSONObject(i)?.let { EPSite(it) } }
