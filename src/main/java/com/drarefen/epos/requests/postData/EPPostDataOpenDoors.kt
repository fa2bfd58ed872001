package com.drarefen.epos.requests.postData

/**
 * The flags of an OpenDoors discovery, sent as a url-encoded form body.
 *
 * @param autoCreateDevices whether the cloud creates and caches the OpenDoors devices it finds
 * @param withGuests whether guest access is activated
 */
data class EPPostDataOpenDoors(val autoCreateDevices: Boolean, val withGuests: Boolean) {

    fun toPostData(): String = "autoCreateDevices=$autoCreateDevices&withGuests=$withGuests"
}
