/*
 * Wraps an alarm device built from JSON data, turning its "myfox:AlarmStatusState" state and
 * "myfox:VirtualAlarmCapacity" attribute into enum values and sending arm, disarm and partial
 * commands through the inherited applyWithCommand with the caller's schedule id.
 * getStateFromCommandList overrides the base method to predict the alarm status state that a
 * command list would produce. getStatusFromAction looks the status up among the states that the
 * inherited getStateFromAction returns. Missing or unmatched values map to UNKNOWN rather than
 * throwing.
 */
package com.drarefen.epos.device.overkiz;

import android.text.TextUtils;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates.MyFoxAlarmState;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.CommandParameter;
import com.drarefen.epos.models.DeviceAttribute;
import com.drarefen.epos.models.DeviceState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyFoxAlarmController extends Device {

    public MyFoxAlarmController(JSONObject data) {
        super(data);
    }

    /**
     * Only builds the command; nothing is sent until a caller applies it.
     */
    public Command getRefreshAlarmStatusCommand() {
        return new Command("refreshAlarmStatus");
    }

    /**
     * Like disarm and partial, passes false as the third argument and returns whatever String
     * applyWithCommand yields.
     */
    public String arm(String scheduleId) {
        Command command = new Command();
        command.setCommandName("arm");
        return applyWithCommand(command, scheduleId, false);
    }

    public String disarm(String scheduleId) {
        Command command = new Command();
        command.setCommandName("disarm");
        return applyWithCommand(command, scheduleId, false);
    }

    public String partial(String scheduleId) {
        Command command = new Command();
        command.setCommandName("partial");
        return applyWithCommand(command, scheduleId, false);
    }

    /**
     * Takes the text after the first "LORVIVIK_PROTECT-" in the device URL, up to the next "/".
     * For example, a URL ending in "LORVIVIK_PROTECT-abc/1" gives "abc". Without the marker, split
     * returns one element, index 1 throws, and siteId stays "".
     */
    public String getSiteId() {
        String siteId = "";
        try {
            siteId = this.getDeviceUrl().split("LORVIVIK_PROTECT-")[1];
        } catch (IndexOutOfBoundsException e) {
        }
        if (TextUtils.isEmpty(siteId))
            return "";
        // A remainder of "/" splits to an empty array, so the else branch returns "". A remainder
        // such as "/x" gives a leading "" and also returns "".
        String[] parts = siteId.split("/");
        if (parts.length > 0) {
            siteId = parts[0];
        } else {
            siteId = "";
        }
        return siteId;
    }

    /**
     * Maps capacity text to a constant. fromString matches ignoring case, but
     * getAlarmCapacityFromAttribute matches exact case.
     */
    public enum AlarmCapacity {

        FULL("full"),
        LIMITED("limited"),
        UNKNOWN("");

        private String value;

        AlarmCapacity(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }

        /**
         * Returns the first constant whose text equals currentState ignoring case, so "FULL" gives
         * FULL. Null or unmatched text gives UNKNOWN.
         */
        public static AlarmCapacity fromString(String currentState) {
            AlarmCapacity retour = UNKNOWN;
            if (currentState != null) {
                for (AlarmCapacity cap : AlarmCapacity.values()) {
                    if (currentState.equalsIgnoreCase(cap.value)) {
                        retour = cap;
                        break;
                    }
                }
            }
            return retour;
        }
    }

    /**
     * If the device has no state with this name, findStateWithName's result is treated as missing
     * and UNKNOWN is returned.
     */
    public MyFoxAlarmState getStatus() {
        return this.getStatusFromState(findStateWithName("myfox:AlarmStatusState"));
    }

    public MyFoxAlarmState getStatusFromState(final DeviceState state) {
        MyFoxAlarmState val = MyFoxAlarmState.UNKNOWN;
        // The null checks must come first, because a switch on a null String throws
        // NullPointerException.
        if ((state == null) || (state.getValue() == null))
            return val;
        // The match is exact and case-sensitive, so "Armed" or any other text leaves UNKNOWN.
        switch (state.getValue()) {
            case "partial":
                val = MyFoxAlarmState.PARTIAL;
                break;

            case "armed":
                val = MyFoxAlarmState.ARMED;
                break;

            case "disarmed":
                val = MyFoxAlarmState.DISARMED;
                break;
        }

        return val;
    }

    public AlarmCapacity getMyFoxAlarmCapacity() {
        DeviceAttribute capacity = findAttributeWithName("myfox:VirtualAlarmCapacity");
        return getAlarmCapacityFromAttribute(capacity);
    }

    /**
     * Only the exact texts "full" and "limited" match here. For example, "FULL" gives UNKNOWN,
     * although AlarmCapacity.fromString("FULL") gives FULL.
     */
    public AlarmCapacity getAlarmCapacityFromAttribute(DeviceAttribute capacity) {
        AlarmCapacity result = AlarmCapacity.UNKNOWN;
        if ((capacity == null) || (capacity.getValue() == null)) {
            return result;
        }
        switch (capacity.getValue()) {
            case "full": {
                result = AlarmCapacity.FULL;
                break;
            }
            case "limited": {
                result = AlarmCapacity.LIMITED;
                break;
            }
        }
        return result;
    }

    public MyFoxAlarmState getStatusFromAction(Action action) {
        if (action == null)
            return MyFoxAlarmState.UNKNOWN;
        List<DeviceState> states = new ArrayList<>();
        this.getStateFromAction(action);
        states.addAll(this.getStateFromAction(action));
        // The first state whose name matches ignoring case decides the result. If none matches,
        // the result is UNKNOWN.
        for (DeviceState state : states) {
            if (state.getName().equalsIgnoreCase("myfox:AlarmStatusState")) {
                return this.getStatusFromState(state);
            }
        }
        return MyFoxAlarmState.UNKNOWN;
    }

    /**
     * Returns null without applying anything when the state has no command case, such as UNKNOWN.
     * A null state throws in the switch.
     */
    public String setAlarmState(MyFoxAlarmState state, String scheduleId) {
        Command command = null;
        switch (state) {
            case ARMED:
                command = DeviceCommandUtils.getCommandForArm();
                break;

            case PARTIAL:
                command = DeviceCommandUtils.getCommandForPartial();
                break;

            case DISARMED:
                command = DeviceCommandUtils.getCommandForDisarm();
                break;
        }

        if (command != null) {
            return applyWithCommand(command, scheduleId, false);
        }
        return null;
    }

    @Override
    public List<DeviceState> getStateFromCommandList(List<Command> commandList) {
        List<DeviceState> deviceStates = new ArrayList<>();
        if ((commandList == null) || (commandList.size() == 0)) {
            return deviceStates;
        }
        final Command command = commandList.get(0);
        DeviceState state = null;
        if ((command.getParameters() == null) || (command.getParameters().size() == 0)) {
            if ("arm".equals(command.getCommandName())) {
                state = new DeviceState();
                state.setName("myfox:AlarmStatusState");
                state.setType(CommandParameter.Type.STRING);
                state.setValue("armed");
            } else if ("disarm".equals(command.getCommandName())) {
                state = new DeviceState();
                state.setName("myfox:AlarmStatusState");
                state.setType(CommandParameter.Type.STRING);
                state.setValue("disarmed");
            } else if ("partial".equals(command.getCommandName())) {
                state = new DeviceState();
                state.setName("myfox:AlarmStatusState");
                state.setType(CommandParameter.Type.STRING);
                state.setValue("partial");
            }
        } else {
            // Only the first parameter is read, and only for "setAlarmStatus". Its type and value
            // are copied as they are, so the predicted status is whatever the caller sent.
            final CommandParameter commandParameter
                    = command.getParameters().get(0);
            if ("setAlarmStatus".equals(command.getCommandName())) {
                state = new DeviceState();
                state.setName("myfox:AlarmStatusState");
                state.setType(commandParameter.getType());
                state.setValue(commandParameter.getValue());
            }
        }

        if (state != null) {
            deviceStates.add(state);
        }

        return deviceStates;
    }
}
