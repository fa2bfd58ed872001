package com.drarefen.epos.provider.protocolgroup

import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder

import org.json.JSONObject

/**
 * Class for handling  protocol group request in online mode
 */
internal object ProtocolGroupRequestOnline : IProtocolGroupRequest {

    /**
     * Get all protocol groups with devices
     */
    override fun getProtocolGroupsWithDevices(): Int {
        // This issues a GET to setup/protocols/groups and returns the Int given by send().
        return EPRequestBuilder
            .create()
            .setMethod(EPRequest.Method.get)
            .setUrl("setup", "protocols", "groups")
            .send()
    }

    /**
     * Create protocol group
     *
     * @param gatewayId in which protocol group needs to create
     * @param protocolType protocol group type
     * @param groupName group name to create
     * @param capability capability of group
     */
    override fun createGroup(gatewayId: String, protocolType: String, groupName: String, capability: Any): Int {
        val request = EPRequestBuilder.create()
                .setMethod(EPRequest.Method.post)
                .setUrl("config", gatewayId,protocolType, "group")
        val dataJson = JSONObject().apply {
            put("label", groupName)
            // The capability value is sent under the JSON key "capacity", not "capability".
            put("capacity", capability)
        }
        return request.setPostData(dataJson).send()
    }
}
