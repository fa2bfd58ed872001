package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.extension.device.DeviceStateExtKt;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.DeviceState;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * This class represent a Wifi module. We can get its signal strength, its mode and its current
 * infrastructure configuration, clear its credentials and set a new configuration.
 */
public class Wifi extends Device {

    /**
     * @param deviceJson the json describing the device and its states.
     */
    public Wifi(JSONObject deviceJson) {
        super(deviceJson);
    }

    @Override
    public List<DeviceState> getStateFromCommandList(List<Command> commands) {
        // The device creates no states from commands. The list is the shared immutable empty list,
        // so callers must not add to it.
        return Collections.emptyList();
    }

    /**
     * Sending this action will clear the credentials associated with the wifi module.
     *
     * @param uid UID of the action
     * @return the execution id
     */
    public String clearCredentials(String uid) {
        Command commandToExecute = DeviceCommandUtils.getCommandForClearCredentials();

        return applyWithCommand(commandToExecute, uid, false);
    }

    /**
     * @return the mode of the module
     */
    public EPOSDevicesStates.WifiModeState getWifiModeState() {
        String value = getValueForDeviceStateName("internal:WifiModeState");
        // The raw state value, which may be missing, goes straight to fromString. Its handling of
        // unknown text decides the result.
        return EPOSDevicesStates.WifiModeState.fromString(value);
    }

    /**
     * Makes the module go into a particular mode.
     * @param mode a new mode for the wifi module.
     * @param uid UID of the action
     * @return the execution id.
     */
    public String setWifiMode(EPOSDevicesStates.WifiModeState mode, String uid) {
        Command commandToExecute = DeviceCommandUtils.getCommandForSetWifiMode(mode);
        return applyWithCommand(commandToExecute, uid, false);
    }

    /**
     * Get info about the network definition of the module.
     * @return the current infrastructure configuration value.
     */
    public String getCurrentInfraConfigState() {
        return getValueForDeviceStateName("internal:CurrentInfraConfigState");
    }

    /**
     * Sets the target config of the module.
     * @param networkKey A wpa key for the network to join. Must be kept secret.
     * @param ssid The ssid of the network to join.
     * @param uid UID of the action
     * @return the execution id.
     */
    public String setTargetInfraConfig(String networkKey, String ssid, String uid) {
        // The network key is passed into the command as received. It should not be logged or
        // stored by callers.
        Command commandToExecute = DeviceCommandUtils.getCommandForSetTargetInfraConfig(networkKey, ssid);
        return applyWithCommand(commandToExecute, uid, false);
    }

    /**
     * @return the current signal strength of the module.
     */
    public int getSignalStrength() {
        return DeviceStateExtKt.toInt(findStateWithName("internal:SignalStrengthState"));
    }

    public boolean isInternalWifi(String gatewayId) {
        return String.format("internal://%s/wifi/0", gatewayId).equals(getDeviceUrl());
    }

}
