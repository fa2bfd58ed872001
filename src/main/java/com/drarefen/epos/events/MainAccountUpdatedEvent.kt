/*
 * The main account changed; only timestamp and name are kept.
 */
package com.drarefen.epos.events

import org.json.JSONObject

class MainAccountUpdatedEvent(json: JSONObject) : Event(json.optLong("timestamp"), json.optString("name"))
