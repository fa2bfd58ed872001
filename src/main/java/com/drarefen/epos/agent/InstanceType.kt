package com.drarefen.epos.agent

/**
 * The kind of cloud instance the requests go to.
 */
enum class InstanceType {
    Default
}
