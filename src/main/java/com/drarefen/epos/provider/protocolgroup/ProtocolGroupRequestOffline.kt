package com.drarefen.epos.provider.protocolgroup

/**
 * Class for Protocol groups request in offline mode
 */
internal object ProtocolGroupRequestOffline : IProtocolGroupRequest
