package com.drarefen.epos.device.overkiz;

import android.net.Uri;
import android.text.TextUtils;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.extension.device.StringExtKt;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.CommandParameter;
import com.drarefen.epos.models.DeviceAttribute;
import com.drarefen.epos.models.DeviceState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * This class is an implementation of a thermostat device with a set point.
 * This devices can provide data about their battery level, their neighbours addresses, their
 * target temperature, their set point type, and they thermostat state.
 */
public class ThermostatSetPoint extends Device {

    /**
     * @param deviceJson the json describing the device and its states.
     */
    public ThermostatSetPoint(JSONObject deviceJson) {
        super(deviceJson);
    }



    /**
     * Sets the multi level switch position of the device.
     * @param value the position to set
     *
     * @param uid UID of the action
     * @return UUID of the execution
     */
    public String setMultiLevelSwitch(int value, String uid) {
        Command commandToExecute = DeviceCommandUtils.getCommandForSetMultiLevelSwitch(value);
        return applyWithCommand(commandToExecute, uid, false);
    }

    /**
     * Sets the percentage opening of the device.
     * @param openingPercentage the opening percentage to set
     * @param uid UID of the action
     *
     * @return UUID of the execution
     */
    public String setOpeningPercentage(int openingPercentage, String uid) {
        Command commandToExecute = DeviceCommandUtils.getCommandForSetOpeningPercentage(openingPercentage);
        return applyWithCommand(commandToExecute, uid, false);
    }

    /**
     * Applies a command that sets both the set point type and the target temperature.
     *
     * @param setPointType setPoint type command
     * @param targetTemperature the target temperature
     * @param uid UID of the action
     *
     * @return UUID of the execution
     */
    public String setSetPointTypeAndTargetTemperature(EPOSDevicesStates.SetPointState setPointType,
                                                      float targetTemperature, String uid) {
        Command commandToExecute = DeviceCommandUtils.getCommandForSetPointTypeAndTargetTemperature(setPointType,
                targetTemperature);
        return applyWithCommand(commandToExecute, uid, false);
    }

    /**
     * Applies a command that sets the target temperature.
     *
     * @param targetTemperature int the target temperature
     * @param uid UID of the action
     *
     * @return UUID of the execution
     */
    public String setTargetTemperature(int targetTemperature, String uid) {
        Command commandToExecute = DeviceCommandUtils.getCommandForTargetTemperature(targetTemperature);
        return applyWithCommand(commandToExecute, uid, false);
    }

    /**
     * Applies a command that sets the target temperature.
     *
     * @param targetTemperature Float the target temperature
     * @param uid UID of the action
     *
     * @return UUID of the execution
     */
    public String setTargetTemperature(float targetTemperature, String uid) {
        Command commandToExecute = DeviceCommandUtils.getCommandForTargetTemperature(targetTemperature);
        return applyWithCommand(commandToExecute, uid, false);
    }

    /**
     * Applies a command that sets the thermostat mode.
     *
     * @param thermostatState the thermostat mode to set
     * @param uid UID of the action
     * @return UUID of the execution
     */
    public String setThermostatState(EPOSDevicesStates.ThermostatState thermostatState, String uid) {
        Command commandToExecute = DeviceCommandUtils.getCommandForSetThermostatMode(thermostatState);
        return applyWithCommand(commandToExecute, uid, false);
    }


    /**
     * Applies a command with which the user sets the temperature and the set point of the thermostat.
     *
     * @param targetTemperature int the target temperature
     * @param setPointType setPoint state command
     * @param temperatureScale {@link TemperatureScale} the temperature scale (in fahrenheit or celsius)
     * @param thermostatMode the thermostat mode
     * @param uid UID of the action
     * @return UUID of the execution
     */
    public String setThermostatSetpoint(int targetTemperature, EPOSDevicesStates.SetPointState setPointType, TemperatureScale temperatureScale, int thermostatMode, String uid) {
        Command commandToExecute = DeviceCommandUtils.getCommandForSetThermostatSetPoint(targetTemperature,setPointType,temperatureScale,thermostatMode);
        return applyWithCommand(commandToExecute, uid, false);
    }

    /**
     * @return the battery level of the device, or -1 if it is not known.
     */
    public int getBatteryLevel() {
        int batteryLevel = -1;
        String batteryLevelByTag = getValueForDeviceStateName("core:BatteryLevelState");
        if (!TextUtils.isEmpty(batteryLevelByTag)) {
            // Strips a percent sign before parsing, so "85%" and "85" both give 85. An empty or
            // absent state keeps -1. A value that is still not an integer makes parseInt throw,
            // and that is not caught here.
            batteryLevel = Integer.parseInt(batteryLevelByTag.replace("%", ""));
        }
        return batteryLevel;
    }

    /**
     * @return the battery state of the device, or UNKNOWN if it cannot be determined.
     */
    public EPOSDevicesStates.BatteryState getBatteryState() {
        EPOSDevicesStates.BatteryState batteryState = EPOSDevicesStates.BatteryState.UNKNOWN;

        String batteryStateByTag = getValueForDeviceStateName("core:BatteryState");
        if (!TextUtils.isEmpty(batteryStateByTag)) {
            // Matching ignores case, and each level accepts two spellings. Any other non-empty
            // text, like an empty state, leaves the result UNKNOWN.
            if (batteryStateByTag.equalsIgnoreCase("dead")
                    || batteryStateByTag.equalsIgnoreCase("verylow")) {
                batteryState = EPOSDevicesStates.BatteryState.DEAD;
            } else if (batteryStateByTag.equalsIgnoreCase("lowBattery")
                    || batteryStateByTag.equalsIgnoreCase("low")) {
                batteryState = EPOSDevicesStates.BatteryState.LOW;
            } else if (batteryStateByTag.equalsIgnoreCase("normal")
                    || batteryStateByTag.equalsIgnoreCase("full")) {
                batteryState = EPOSDevicesStates.BatteryState.NO_DEFECT;
            }
        }
        return batteryState;
    }

    /**
     * @return the neighbours address of the device.
     */
    public int getNeighboursAddresses() {
        // Stays -1 when the state is absent, has a null value or is not an integer.
        int neighboursAddressesValue = -1;
        DeviceState ds = findStateWithName("core:NeighboursAddressesState");
        if (null != ds && null != ds.getValue()) {
            try {
                neighboursAddressesValue = Integer.parseInt(ds.getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return neighboursAddressesValue;
    }

    /**
     * Method to get the target temperature of the device.
     *
     * @return the target temperature or Float.MAX_VALUE if the temperature was not found.
     */
    @Deprecated
    public float getTargetTemperature() {
        // Float.MAX_VALUE means not found or unparseable. getCurrentTargetTemperature reads the
        // same state but returns 0 in those cases.
        float targetTemperature = Float.MAX_VALUE;
        DeviceState ds = findStateWithName("core:TargetTemperatureState");
        if (null != ds && null != ds.getValue()) {
            try {
                targetTemperature = Float.parseFloat(ds.getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return targetTemperature;
    }

    /**
     * @return the set point heating value of the device.
     */
    public float getSetPointHeatingValue() {
        // Float.MAX_VALUE is returned when the state is absent or not a float.
        float value = Float.MAX_VALUE;
        DeviceState ds = findStateWithName("zwave:SetPointHeatingValueState");
        if (null != ds && null != ds.getValue()) {
            try {
                value = Float.parseFloat(ds.getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * @return the set point energy heating value of the device.
     */
    public float getSetPointEnergyHeatValue() {
        // Float.MAX_VALUE is returned when the state is absent or not a float.
        float value = Float.MAX_VALUE;
        DeviceState ds = findStateWithName("zwave:SetPointEnergyheatValueState");
        if (null != ds && null != ds.getValue()) {
            try {
                value = Float.parseFloat(ds.getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * @return the opening percentage position of the device.
     */
    public int getOpeningPercentage() {
        // Stays -1 when the state is absent or not an integer.
        int openingPercentageValue = -1;
        DeviceState ds = findStateWithName("zwave:OpeningPercentageState");
        if (null != ds && null != ds.getValue()) {
            try {
                openingPercentageValue = Integer.parseInt(ds.getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return openingPercentageValue;
    }

    /**
     * @return the current set point type of the device.
     */
    public EPOSDevicesStates.SetPointState getSetPointType() {
        DeviceState ds = findStateWithName("zwave:SetPointTypeState");
        if (null != ds && null != ds.getValue()) {
            // A present value is handed to fromString. Only an absent state or a null value gives
            // UNKNOWN here.
            return EPOSDevicesStates.SetPointState.fromString(ds.getValue());
        }
        return EPOSDevicesStates.SetPointState.UNKNOWN;
    }

    /**
     * @return the thermostat state of the device.
     */
    public EPOSDevicesStates.ThermostatState getThermostatState() {
        DeviceState ds = findStateWithName("zwave:ThermostatModeState");
        if (null != ds && null != ds.getValue()) {
            // A present value is handed to fromString. Only an absent state or a null value gives
            // UNKNOWN here.
            return EPOSDevicesStates.ThermostatState.fromString(ds.getValue());
        }
        return EPOSDevicesStates.ThermostatState.UNKNOWN;
    }

    /**
     * @return the wake up interval time or 0 if there is an error.
     */
    public int getWakeUpIntervalTime() {
        final DeviceState ds = findStateWithName("zwave:WakeUpIntervalTimeState");

        // A null state value is not checked here. Integer.parseInt(null) throws
        // NumberFormatException, which is caught, so the result is 0.
        if (ds != null) {
            try {
                return Integer.parseInt(ds.getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * @return the wake up notification time or 0 if there is an error.
     */
    public long getWakeUpNotificationTime() {
        final DeviceState ds = findStateWithName("zwave:WakeUpNotificationTimeState");

        // Same rule as the interval getter: a null or non-numeric value is caught and gives 0.
        if (ds != null) {
            try {
                return Long.parseLong(ds.getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * @param stateName the thermostat state whose temperature state is searched.
     * @return the temperature from the state (if available).
     */
    public float getTemperatureForState(EPOSDevicesStates.ThermostatState stateName) {
        float temperature = Float.MAX_VALUE;
        // The state name to read comes from the given enum constant, so stateName must not be
        // null. A missing or unparseable state gives Float.MAX_VALUE.
        DeviceState ds = findStateWithName(stateName.getGetterStateName());
        if (null != ds && null != ds.getValue()) {
            try {
                temperature = Float.parseFloat(ds.getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return temperature;
    }

    /**
     * The current temperature is read from the associated temperature sensor at index 2.
     * @return the current temperature of that sensor, or Float.MAX_VALUE if there is none.
     */
    public float getCurrentTemperature() {
        // Only an associated TemperatureSensor whose device URL fragment (the part after '#') is
        // exactly "2" is used, and the first such match wins. URLs without a fragment are skipped.
        // If none match, the result is Float.MAX_VALUE.
        for (Device associatedDevice : getAssociatedDevice()) {
            String url = associatedDevice.getDeviceUrl();

            Uri uri = Uri.parse(url);
            if (uri == null) {
                continue;
            }
            String fragment = uri.getFragment();
            if (fragment == null) {
                continue;
            }
            if (associatedDevice instanceof TemperatureSensor && fragment.equals("2")) {
                return ((TemperatureSensor) associatedDevice).getCurrentTemperature();
            }
        }
        return Float.MAX_VALUE;
    }

    /**
     * @return int value corresponding to the wake up interval time.
     */
    public int getWakeUpIntervalTimeState() {
        DeviceState wakeUpIntervalState = findStateWithName("zwave:WakeUpIntervalTimeState");
        return getWakeUpIntervalFromState(wakeUpIntervalState);
    }

    /**
     * @param wakeUpIntervalState the state to analyze.
     * @return int value for advanced refresh
     */
    public static int getWakeUpIntervalFromState(DeviceState wakeUpIntervalState) {
        int result = 0;
        // The static form lets a state be read without a device. A null state, a null value or
        // non-numeric text all give 0.
        if (wakeUpIntervalState != null) {
            try {
                result = Integer.parseInt(wakeUpIntervalState.getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * @return long value corresponding to the wake up notification time.
     */
    public long getWakeUpNotificationTimeState() {
        DeviceState notificationTimeState = findStateWithName("zwave:WakeUpNotificationTimeState");
        return getWakeUpNotificationTimeStateFromState(notificationTimeState);
    }

    /**
     * @param notificationTimeState the state to analyze.
     * @return long value for advanced refresh
     */
    public static long getWakeUpNotificationTimeStateFromState(DeviceState notificationTimeState) {
        long result = 0;

        // A null state, a null value or non-numeric text all give 0.
        if (notificationTimeState != null) {
            try {
                result = Long.parseLong(notificationTimeState.getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * @param uid UID of the action
     * @return the execution id.
     */
    public String refreshBatteryLevel(String uid) {
        Command commandToExecute = DeviceCommandUtils.getCommandForRefreshBatteryLevel();
        return applyWithCommand(commandToExecute, uid, false);
    }


    /**
     * @param uid UID of the action
     * @return the execution id.
     */
    public String refreshManufacturerSpecific(String uid) {
        Command commandToExecute = DeviceCommandUtils.getCommandForRefreshManufacturerSpecific();
        return applyWithCommand(commandToExecute, uid, false);
    }

    /**
     * @param uid UID of the action
     * @return the execution id.
     */
    public String refreshMultiLevelSwitch(String uid) {
        Command commandToExecute = DeviceCommandUtils.getCommandForRefreshMultiLevelSwitch();
        return applyWithCommand(commandToExecute, uid, false);
    }

    /**
     * @param uid UID of the action
     * @return the execution id.
     */
    public String refreshOpeningPercentage(String uid) {
        Command commandToExecute = DeviceCommandUtils.getCommandForRefreshOpeningPercentage();
        return applyWithCommand(commandToExecute, uid, false);
    }

    /**
     * @param uid UID of the action
     * @return the execution id.
     */
    public String refreshThermostatState(String uid) {
        Command commandToExecute = DeviceCommandUtils.getCommandForRefreshThermostatMode();
        return applyWithCommand(commandToExecute, uid, false);
    }

    /**
     * @param thermostatState the state to get.
     * @param uid             UID of the action
     * @return the execution id.
     */
    public String refreshThermostatSetPoint(EPOSDevicesStates.ThermostatState thermostatState,
                                            String uid) {

        Command commandToExecute = DeviceCommandUtils.getCommandForRefreshThermostatSetPoint(thermostatState);

        return applyWithCommand(commandToExecute, uid, false);
    }

    /**
     * @param uid UID of the action
     * @return the execution id.
     */
    public String refreshThermostatSupportedState(String uid) {

        Command thermostatSupportedModeCommand = DeviceCommandUtils.getCommandForRefreshThermostatSupportedMode();

        return applyWithCommand(thermostatSupportedModeCommand, uid, false);
    }

    /**
     * This methods extract the commands from the execution to look for values in order to create the state. It looks
     * only for a few actions, the others are ignored.
     *
     * @param commands the list of commands.
     * @return the list of states created.
     */
    @Override
    public List<DeviceState> getStateFromCommandList(List<Command> commands) {
        // Builds one state per recognised command, in the same order as the commands, so a later
        // command's state follows an earlier one's. Commands with no name, a null parameter list
        // or no parameters give no state.
        List<DeviceState> states = new ArrayList<>();
        DeviceState state;

        for (Command command : commands) {
            state = null;

            if (command.getCommandName() != null && command.getCommandName()
                    .equalsIgnoreCase(CommandName.SET_TARGET_TEMPERATURE)
                    && command.getParameters() != null
                    && command.getParameters().size() > 0) {

                state = new DeviceState();
                state.setName("core:TargetTemperatureState");
                // Only the first parameter is read. Any further parameters are ignored for every
                // command handled here.
                state.setValue(command.getParameters().get(0).getValue());

            } else if (command.getCommandName() != null && command.getCommandName()
                    .equalsIgnoreCase(CommandName.SET_OPENING_PERCENTAGE)
                    && command.getParameters() != null
                    && command.getParameters().size() > 0) {

                state = new DeviceState();
                state.setName("zwave:OpeningPercentageState");
                state.setValue(command.getParameters().get(0).getValue());

            } else if (command.getCommandName() != null && command.getCommandName()
                    .equalsIgnoreCase(CommandName.SET_SET_POINT_TYPE_AND_TARGET_TEMPERATURE)
                    && command.getParameters() != null
                    && command.getParameters().size() > 0) {

                // This maps to the same state name as setTargetTemperature, so both commands can
                // add a TargetTemperatureState entry to the list.
                state = new DeviceState();
                state.setName("core:TargetTemperatureState");
                state.setValue(command.getParameters().get(0).getValue());

            } else if (command.getCommandName() != null && command.getCommandName()
                    .equalsIgnoreCase(CommandName.SET_THERMOSTAT_MODE)
                    && command.getParameters() != null
                    && command.getParameters().size() > 0) {

                state = new DeviceState();
                state.setName("zwave:ThermostatModeState");
                state.setValue(command.getParameters().get(0).getValue());

            } else if (command.getCommandName() != null && command.getCommandName()
                    .equalsIgnoreCase(CommandName.SET_THERMOSTAT_SET_POINT)
                    && command.getParameters() != null
                    && command.getParameters().size() > 0) {
                state = new DeviceState();
                state.setName("zwave:SetPointTypeState");
                // The first parameter of setThermostatSetpoint is stored as the set point type.
                // Whatever the other parameters carry gets no state.
                state.setValue(command.getParameters().get(0).getValue());

            } else if (command.getCommandName() != null && command.getCommandName()
                    .equalsIgnoreCase(CommandName.SET_HEATING_TARGET_TEMPERATURE)
                    && command.getParameters() != null
                    && command.getParameters().size() > 0) {
                state = new DeviceState();
                state.setName("core:HeatingTargetTemperatureState");
                // Stored under the same state name that getCurrentHeatingTargetTemperature reads.
                state.setValue(command.getParameters().get(0).getValue());
            }

            if (state != null) {
                states.add(state);
            }
        }
        return states;
    }


    /**
     * Return the temperature from state or 0° if method fails.
     * @param targetTemperatureState {@link DeviceState} state holding a temperature
     * @return the temperature from state
     */
    public static float getTargetTemperatureFromState(DeviceState targetTemperatureState) {
        // Unlike the Float.MAX_VALUE getters, a missing or unparseable state gives 0 here. A real
        // reading of 0 therefore looks the same as no reading.
        float temp = 0;
        if (targetTemperatureState != null) {
            try {
                temp = Float.parseFloat(targetTemperatureState.getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return temp;
    }

    /**
     * @return the current temperature that is the target of this device.
     */
    public float getCurrentTargetTemperature() {
        return getTargetTemperatureFromState(findStateWithName("core:TargetTemperatureState"));
    }

    /**
     * @return the current target room temperature if the device has specified it.
     */
    public float getCurrentTargetRoomTemperatureState() {
        return getTargetTemperatureFromState(findStateWithName("core:TargetRoomTemperatureState"));
    }

    /**
     * @return the current temperature state of the device if the device has specified it.
     */
    public float getCurrentTemperatureState() {
        return getTargetTemperatureFromState(findStateWithName("core:TemperatureState"));
    }

    /**
     * @return the current room temperature state of the device if the device has specified it.
     */
    public float getCurrentRoomTemperature() {
        return getTargetTemperatureFromState(findStateWithName("core:RoomTemperatureState"));
    }

    /**
     * @return the current heating target temperature of the device if it has been specified.
     */
    public float getCurrentHeatingTargetTemperature() {
        return getTargetTemperatureFromState(findStateWithName("core:HeatingTargetTemperatureState"));
    }

    /**
     * @return the current cooling target temperature state of the device if it has been specified.
     */
    public float getCurrentCoolingTargetTemperature() {
        return getTargetTemperatureFromState(findStateWithName("core:CoolingTargetTemperatureState"));
    }

    /**
     * @return the current absence heating target temperature state of the device if it has been specified.
     */
    public float getCurrentAbsenceHeatingTargetTemperature() {
        return getTargetTemperatureFromState(findStateWithName("core:AbsenceHeatingTargetTemperatureState"));
    }

    /**
     * Returns 0 when the state is missing or not a float, through getTargetTemperatureFromState.
     */
    public float getCurrentMinHeatingTargetTemperature() {
        return getTargetTemperatureFromState(findStateWithName("core:MinimumHeatingTargetTemperatureState"));
    }

    /**
     * Returns 0 when the state is missing or not a float, through getTargetTemperatureFromState.
     */
    public float getCurrentMaxHeatingTargetTemperature() {
        return getTargetTemperatureFromState(findStateWithName("core:MaximumHeatingTargetTemperatureState"));
    }

    public float getHeatingTargetTemperatureFromAction(Action action) {
        // Reads the heating target from the given action rather than from this device's stored
        // states. It returns 0 if no such state results.
        DeviceState heatingTargetTemperature = StringExtKt.stateFrom("core:HeatingTargetTemperatureState",this,action);
        return getTargetTemperatureFromState(heatingTargetTemperature);
    }

    /**
     * Current bounds are read from states and give 0 when missing. The fixed bounds further down
     * are read from attributes and give Float.MAX_VALUE.
     */
    public float getHeatingTargetTemperatureCurrentLowerBoundState() {
        DeviceState currentLowerBound = findStateWithName("core:HeatingTargetTemperatureCurrentLowerBoundState");
        return getTargetTemperatureFromState(currentLowerBound);
    }

    public float getHeatingTargetTemperatureCurrentUpperBoundState() {
        DeviceState currentUpperBound = findStateWithName("core:HeatingTargetTemperatureCurrentUpperBoundState");
        return getTargetTemperatureFromState(currentUpperBound);
    }

    public float getCoolingTargetTemperatureCurrentLowerBoundState() {
        DeviceState currentLowerBound = findStateWithName("core:CoolingTargetTemperatureCurrentLowerBoundState");
        return getTargetTemperatureFromState(currentLowerBound);
    }

    public float getCoolingTargetTemperatureCurrentUpperBoundState() {
        DeviceState currentUpperBound = findStateWithName("core:CoolingTargetTemperatureCurrentUpperBoundState");
        return getTargetTemperatureFromState(currentUpperBound);
    }

    public float getCoolingTargetTemperatureLowerBound() {
        DeviceAttribute lowerBound = findAttributeWithName("core:CoolingTargetTemperatureLowerBound");
        // A missing attribute gives Float.MAX_VALUE. A present attribute whose value is not a
        // float makes parseFloat throw, and that is not caught.
        return lowerBound != null ? Float.parseFloat(lowerBound.getValue()) : Float.MAX_VALUE;
    }

    public float getCoolingTargetTemperatureUpperBound() {
        DeviceAttribute upperBound = findAttributeWithName("core:CoolingTargetTemperatureUpperBound");
        return upperBound != null ? Float.parseFloat(upperBound.getValue()) : Float.MAX_VALUE;
    }

    public float getHeatingTargetTemperatureUpperBound() {
        DeviceAttribute upperBound = findAttributeWithName("core:HeatingTargetTemperatureUpperBound");
        return upperBound != null ? Float.parseFloat(upperBound.getValue()) : Float.MAX_VALUE;
    }

    public float getHeatingTargetTemperatureLowerBound() {
        DeviceAttribute lowerBound = findAttributeWithName("core:HeatingTargetTemperatureLowerBound");
        return lowerBound != null ? Float.parseFloat(lowerBound.getValue()) : Float.MAX_VALUE;
    }


    /**
     * Executes setHeatingTargetTemperature command
     * @param targetTemperature float value
     * @param uid UID of the action
     * @return UUID String
     */
    public String applySetHeatingTargetTemperature(float targetTemperature, String uid) {
        // Uses the two-argument applyWithCommand, unlike the setters above, which pass false
        // explicitly.
        return applyWithCommand(getCommandSetHeatingTargetTemperature(targetTemperature), uid);
    }

    public Command getCommandSetHeatingTargetTemperature(float targetTemperature) {

        Command command = new Command(CommandName.SET_HEATING_TARGET_TEMPERATURE);
        // Float concatenation gives Java's float text, so 21.5f is sent as "21.5" and 20f as
        // "20.0".
        command.addParameter(new CommandParameter(targetTemperature + "",
                CommandParameter.Type.FLOAT));
        return command;
    }

    public String applySetCoolingTargetTemperature(float targetTemperature, String uid) {
        return applyWithCommand(getCommandSetCoolingTargetTemperature(targetTemperature), uid);
    }

    public Command getCommandSetCoolingTargetTemperature(float targetTemperature) {
        Command command = new Command(CommandName.SET_COOLING_TARGET_TEMPERATURE);
        command.addParameter(new CommandParameter(targetTemperature + "", CommandParameter.Type.FLOAT));
        return command;
    }

    public Command getCommandForSetMaximumHeatingTargetTemperature(float targetTemperature) {
        Command command = new Command(CommandName.SET_MAXIMUM_HEATING_TARGET_TEMPERATURE);
        CommandParameter parameter = new CommandParameter();
        parameter.setType(CommandParameter.Type.FLOAT);
        // String.valueOf gives the same text as concatenation: 18f becomes "18.0".
        parameter.setValue(String.valueOf(targetTemperature));
        command.addParameter(parameter);

        return command;
    }

    public Command getCommandForSetMinimumHeatingTargetTemperature(float targetTemperature) {
        Command command = new Command(CommandName.SET_MINIMUM_HEATING_TARGET_TEMPERATURE);
        CommandParameter parameter = new CommandParameter();
        parameter.setType(CommandParameter.Type.FLOAT);
        parameter.setValue(String.valueOf(targetTemperature));
        command.addParameter(parameter);
        return command;
    }


    public String applySetMaximumHeatingTargetTemperature(float targetTemperature, String uid) {
        return applyWithCommand(getCommandForSetMaximumHeatingTargetTemperature(targetTemperature), uid);
    }

    public String applySetMinimumHeatingTargetTemperature(float targetTemperature, String uid) {
        return applyWithCommand(getCommandForSetMinimumHeatingTargetTemperature(targetTemperature), uid);
    }

    public String applyAdvancedRefresh(boolean refreshDeviceModeAndValues, String uid) {
        Command commandToExecute = DeviceCommandUtils.getCommandForAdvancedRefresh(refreshDeviceModeAndValues);
        return applyWithCommand(commandToExecute, uid, false);
    }


    public String setDerogatedTargetTemperature(float derogatedTargetTemperature, String uid) {
        return applyWithCommand(getDerogatedTargetTemperatureCommand(derogatedTargetTemperature), uid, false);
    }

    public static Command getDerogatedTargetTemperatureCommand(float derogatedTargetTemperature) {
        return DeviceCommandUtils.getCommandForDerogatedTargetTemperature(derogatedTargetTemperature);
    }

    public String applySetActiveTimeProgram(String activeTimeProgram, String uid) {
        return applyWithCommand(getSetActiveTimeProgramCommand(activeTimeProgram), uid, false);
    }

    public static Command getSetActiveTimeProgramCommand(String activeTimeProgram) {
        Command command = new Command();
        command.setCommandName(CommandName.SET_ACTIVE_TIME_PROGRAM);
        // The program is sent as given under an INTEGER type. Nothing here checks that the text is
        // numeric.
        command.addParameter(new CommandParameter(activeTimeProgram, CommandParameter.Type.INTEGER));
        return command;
    }

    public String getActiveTimeProgramState() {
        return StringExtKt.stateValue("core:ActiveTimeProgramState",this);
    }

    public String getHeatingSupplyRequestState() {
        return getValueForDeviceStateName("zigbee:DanfossHeatSupplyRequestState");
    }

    /**
     * Scale passed to setThermostatSetpoint.
     */
    public enum TemperatureScale {
        CELSIUS,FAHRENHEIT;
        public static String fromState(TemperatureScale scale) {
            // A null scale gives an empty string, and the known scales map to lowercase names.
            if(scale == null) return "";
            String temperatureScale = "";
            switch (scale) {
                case CELSIUS:
                    temperatureScale = "celsius";
                    break;
                case FAHRENHEIT:
                    temperatureScale = "fahrenheit";
                    break;
            }
            return temperatureScale;
        }
    }

    /**
     * The names of commands related to thermostat.
     */
    private static class CommandName {

        /**
         * Command to set the percentage of opening of the thermostat.
         */
        private static final String SET_OPENING_PERCENTAGE =
                "setOpeningPercentage";

        /**
         * Command to set the mode of the thermostat.
         */
        private static final String SET_THERMOSTAT_MODE =
                "setThermostatMode";

        /**
         * Command to set the target temperature of the device.
         */
        private static final String SET_TARGET_TEMPERATURE =
                "setTargetTemperature";

        /**
         * Command to set the set point type and the target temperature of the thermostat.
         */
        private static final String SET_SET_POINT_TYPE_AND_TARGET_TEMPERATURE =
                "setSetPointTypeAndTargetTemperature";

        /**
         * Command to set the set point of the thermostat.
         */
        private static final String SET_THERMOSTAT_SET_POINT = "setThermostatSetpoint";

        /**
         * Command to set the heating target temperature of the thermostat.
         */
        private static final String SET_HEATING_TARGET_TEMPERATURE = "setHeatingTargetTemperature";

        /**
         * Command to set the cooling target temperature of the thermostat.
         */
        private static final String SET_COOLING_TARGET_TEMPERATURE = "setCoolingTargetTemperature";

        /**
         * Command to set the minimum heating target temperature of the thermostat.
         */
        private static final String SET_MINIMUM_HEATING_TARGET_TEMPERATURE = "setMinimumHeatingTargetTemperature";

        /**
         * Command to set the maximum heating target temperature of the thermostat.
         */
        private static final String SET_MAXIMUM_HEATING_TARGET_TEMPERATURE = "setMaximumHeatingTargetTemperature";

        /**
         * Command to set the active time program of the thermostat.
         */
        private static final String SET_ACTIVE_TIME_PROGRAM = "setActiveTimeProgram";

        /**
         * Private constructor to avoid instantiation of this class.
         */
        private CommandName() {
        }
    }
}
