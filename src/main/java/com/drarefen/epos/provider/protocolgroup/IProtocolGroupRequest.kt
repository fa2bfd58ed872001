package com.drarefen.epos.provider.protocolgroup

/**
 * Interface with specified rest operations for protocol groups
 *
 * @property getProtocolGroupsWithDevices get all Protocol groups with devices
 * @property createGroup create protocol group
 */
internal interface IProtocolGroupRequest {
    /**
     * Get all protocol groups with devices
     */
    fun getProtocolGroupsWithDevices() : Int {
        // Any implementation that does not override this, such as ProtocolGroupRequestOffline,
        // returns -1 and sends nothing.
        return -1
    }

    /**
     * Create protocol group
     *
     * @param gatewayId in which protocol group needs to create
     * @param protocolType protocol group type
     * @param groupName group name to create
     * @param capability capability of group
     */
    fun createGroup(gatewayId: String,
                    protocolType: String,
                    groupName: String,
                    capability: Any) : Int {
        // Same default as above: -1 is returned with no request.
        return -1
    }
}
