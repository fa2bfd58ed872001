package com.drarefen.epos.device.annotation

/**
 * Marks the member of an OGP feature that predicts the device states of a list of commands. OGPDevice and OGPSensor
 * find it by reflection and call it with the device and the command list.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class DeviceStateFromCommand
