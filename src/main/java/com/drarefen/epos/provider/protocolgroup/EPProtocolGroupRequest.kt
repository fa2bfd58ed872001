/*
 * Routes protocol group requests to the offline or online implementation. Factory checks
 * EPOSAgent.isOffLine on every provide() call. Each companion method forwards its arguments to
 * whichever implementation that returns and passes back its Int. The offline object keeps the
 * interface defaults, which return -1.
 */
package com.drarefen.epos.provider.protocolgroup

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.provider.IProvider

/**
 * Class for handling request via [IProtocolGroupRequest] providers
 *
 */
internal class EPProtocolGroupRequest {

    companion object {

        /**
         * Use this api to get [IProtocolGroupRequest] providers
         *
         */
        object Factory: IProvider<IProtocolGroupRequest> {
            override fun provide(): IProtocolGroupRequest {
                return if(EPOSAgent.isOffLine) ProtocolGroupRequestOffline else ProtocolGroupRequestOnline
            }
        }


        fun getProtocolGroupsWithDevices() : Int = Factory.provide().getProtocolGroupsWithDevices()

        fun createGroup(gatewayId: String,
                        protocolType: String,
                        groupName: String,
                        capability: Any): Int = Factory.provide().createGroup(gatewayId, protocolType, groupName, capability)


    }
}
