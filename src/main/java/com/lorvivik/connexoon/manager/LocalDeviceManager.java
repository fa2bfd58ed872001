package com.lorvivik.connexoon.manager;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.Sensor;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.models.DeviceStateDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's view of the setup's devices: which ones the screens offer.
 */
public class LocalDeviceManager {

    private static final LocalDeviceManager instance = new LocalDeviceManager();

    public static LocalDeviceManager getInstance() {
        return instance;
    }

    /**
     * A device is offered when it is enabled and available.
     */
    public static boolean isValidSensor(Device device) {
        return device != null && device.isEnabled() && device.isAvailable();
    }

    /**
     * A sensor gets its own page when it is valid and defines the state that the page shows.
     */
    public boolean isValidSensorToAdd(Sensor sensor) {
        if (!isValidSensor(sensor)) {
            return false;
        }
        for (DeviceStateDefinition definition : sensor.getStateDefinitions()) {
            if (sensor.getHistoryState().equals(definition.getQualifiedName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param withSensors    whether sensors are listed
     * @param withUnavailable whether disabled or unavailable devices are listed
     */
    public static List<Device> getDevices(boolean withSensors, boolean withUnavailable) {
        List<Device> devices = new ArrayList<>();
        for (Device device : DeviceManager.getInstance().getDevices()) {
            if ((withSensors || !(device instanceof Sensor)) && (withUnavailable || isValidSensor(device))) {
                devices.add(device);
            }
        }
        return devices;
    }
}
