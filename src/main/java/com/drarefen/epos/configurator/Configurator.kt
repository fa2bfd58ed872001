package com.drarefen.epos.configurator

/**
 * Base of the configurators, each of which pairs the gateways and devices of one protocol or
 * partner through the cloud.
 */
abstract class Configurator
