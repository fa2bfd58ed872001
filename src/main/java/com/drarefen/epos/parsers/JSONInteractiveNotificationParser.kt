/*
 * Reads a JSON response into InteractiveNotification objects by running the base parser first,
 * then wrapping each object entry of its mResponseArray. Results accumulate across parse calls
 * until clearHandler empties them.
 */
package com.drarefen.epos.parsers

import com.drarefen.epos.models.InteractiveNotification
import java.io.InputStream
import org.json.JSONObject

class JSONInteractiveNotificationParser : JSONDefaultParser() {
    internal var notifications: MutableList<InteractiveNotification> = mutableListOf()

    fun getNotifications(): List<InteractiveNotification> {
        return notifications
    }

    override fun parse(input: InputStream?): Boolean {
        if (!super.parse(input)) {
            return false
        }
        // Check for any errors.
        if (hasError()) {
            // An error response still counts as parsed, and the notifications list is left as it
            // was.
            return true
        }

        // Parse the notifications
        this.mResponseArray?.let {
            if (it.length() != 0) {
                val nbItems: Int = it.length()
                for (i in 0 until nbItems) {
                    // optJSONObject gives null for entries that are not JSON objects, so those
                    // entries are skipped rather than failing the parse.
                    val notificationJson: JSONObject = it.optJSONObject(i) ?: continue
                    notifications.add(InteractiveNotification(notificationJson))
                }
            }
        }
        return true
    }

    override fun clearHandler() {
        super.clearHandler()
        notifications.clear()
    }
}
