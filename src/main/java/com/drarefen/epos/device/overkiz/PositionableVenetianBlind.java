/*
 * Wraps a venetian blind device built from JSON data. It reads zigbee direction and drive-time
 * states and the core closure and slate-orientation states, and sends closure, orientation and
 * stop commands through the inherited apply methods. Closure and orientation come either from the
 * device's current states or from the states that getStateFromAction returns for an Action.
 * getStateFromCommandList overrides the base method to predict those two states from a command
 * list. Readers return -1 when a value can't be parsed or isn't found in an action, and 0 when the
 * state is absent.
 */
package com.drarefen.epos.device.overkiz;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceCommandUtils;
import com.drarefen.epos.device.EPOSDevicesStates.DirectionState;
import com.drarefen.epos.extension.device.DeviceCommandExtKt;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.Command;
import com.drarefen.epos.models.CommandParameter;
import com.drarefen.epos.models.DeviceState;
import com.drarefen.epos.models.Protocol;
import com.drarefen.epos.utils.DeviceStateUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PositionableVenetianBlind extends Device {

    public PositionableVenetianBlind(JSONObject data) {
        super(data);
    }

    public DirectionState getCurrentDirectionState() {
        String currentDirectionState = getValueForDeviceStateName("zigbee:DirectionState");
        return DirectionState.Companion.fromString(currentDirectionState);
    }

    /**
     * Like the two time getters below, it parses the state text as a float. For example, "12.5"
     * gives 12.5f, while text that fails with NumberFormatException prints the stack trace and
     * gives the sentinel -1f.
     */
    public float getCurrentLiftDriveUpTime() {
        String liftDriveUp = getValueForDeviceStateName("zigbee:SchneiderLiftDriveUpTimeState");
        try {
            return Float.parseFloat(liftDriveUp);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return -1f;
        }
    }

    public float getCurrentLiftDriveDownTime() {
        String liftDriveDown = getValueForDeviceStateName("zigbee:SchneiderLiftDriveDownTimeState");
        try {
            return Float.parseFloat(liftDriveDown);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return -1f;
        }
    }

    public float getCurrentTiltOpenCloseAndStepTime() {
        String tiltOpenCloseAndStepTime = getValueForDeviceStateName("zigbee:SchneiderTiltOpenCloseAndStepTimeState");
        try {
            return Float.parseFloat(tiltOpenCloseAndStepTime);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return -1f;
        }
    }

    /**
     * A missing "core:ClosureState" gives 0, the same as fully open by the setter's 0-to-100
     * convention. The action-based reader instead uses -1 for "not found".
     */
    public int getCurrentClosurePosition() {
        return getClosurePositionFromState(findStateWithName("core:ClosureState"));
    }

    /**
     * Static so it can convert a state without an instance. The numeric conversion is left to
     * DeviceStateUtils.getExactDeviceStateValue.
     */
    public static int getClosurePositionFromState(final DeviceState state) {
        if (state == null)
            return 0;
        return DeviceStateUtils.getExactDeviceStateValue(state);
    }

    /**
     * Returns -1 for a null action or when none of the action's states is named
     * "core:ClosureState" (ignoring case). Otherwise the first match is converted.
     */
    public int getClosurePositionFromAction(final Action action) {
        int pourcentage = -1;
        if (action == null) {
            return pourcentage;
        }
        for (DeviceState state : this.getStateFromAction(action)) {
            if (state.getName().equalsIgnoreCase("core:ClosureState")) {
                return getClosurePositionFromState(state);
            }
        }
        return pourcentage;
    }

    /**
     * The loop does not stop at a match, so if several states share the name, the last one wins.
     * If there is none, the result is 0.
     */
    public int getCurrentSlateOrientation() {
        DeviceState state = null;
        for (DeviceState s : getDeviceStates()) {
            if ("core:SlateOrientationState".equalsIgnoreCase(s.getName())) {
                state = s;
            }
        }
        return getSlateOrientationFromState(state);
    }

    /**
     * Mirrors getClosurePositionFromAction for "core:SlateOrientationState", with -1 when the
     * action is null or has no such state.
     */
    public int getSlateOrientationFromAction(final Action action) {
        int pourcentage = -1;
        if (action == null) {
            return pourcentage;
        }
        for (DeviceState state : this.getStateFromAction(action)) {
            if (state.getName().equalsIgnoreCase("core:SlateOrientationState")) {
                return getSlateOrientationFromState(state);
            }
        }
        return pourcentage;
    }

    public static int getSlateOrientationFromState(final DeviceState state) {
        if (state == null)
            return 0;
        return DeviceStateUtils.getExactDeviceStateValue(state);
    }

    /**
     * Set Closure and slate(s) orientation for Blinds
     *
     * @param overallPercentage  percentage of closing between 0 to 100 where
     *                           0 is Open and 100 is Close
     * @param orientationPercent percentage of the slates orientation between
     *                           0 to 100 where 0 is minimum orientation
     *                           and 100 is maximum orientation
     * @return the result of applying the command(s)
     */
    public String setClosureAndOrientation(int overallPercentage, int orientationPercent, String scheduleUuid) {
        // The two listed controllables get two separate commands sent together through the list
        // overload of applyWithCommand. Every other controllable gets one combined command and
        // returns early.
        Command command;
        List<Command> commands = new ArrayList<>();
        // this kind of virtual devices does not support closure and orientation for slate command
        if (this.getControllable().equalsIgnoreCase("knx:GenericVenetianBlindKNXComponent") || this.getControllable().equalsIgnoreCase("knx:PergolaKNXComponent")) {
            Command closureCommand = DeviceCommandUtils.getCommandForClosure(overallPercentage);
            commands.add(closureCommand);
            Command orientationCommand = DeviceCommandUtils.getCommandForOrientation(orientationPercent);
            commands.add(orientationCommand);
        } else {
            // getStateFromCommandList reads a command with two or more parameters as closure in
            // parameter 0 and orientation in parameter 1.
            command = DeviceCommandUtils.getCommandForClosureAndSlatesOrientation(overallPercentage, orientationPercent);
            return applyWithCommand(command, scheduleUuid, false);
        }
        return applyWithCommand(commands, scheduleUuid, false);
    }

    @Override
    public List<DeviceState> getStateFromCommandList(List<Command> commandList) {
        List<DeviceState> deviceStates = new ArrayList<>();
        if ((commandList == null) || (commandList.size() == 0)) {
            return deviceStates;
        }
        final Command command = commandList.get(0);
        DeviceState closureState = null;
        DeviceState slateOrientationState = null;

        if ((command.getParameters() == null) || (command.getParameters().size() == 0)) {
            slateOrientationState = new DeviceState();
            slateOrientationState.setName("core:SlateOrientationState");
            slateOrientationState.setType(CommandParameter.Type.INTEGER);
            slateOrientationState.setValue("0");
            if ("close".equals(command.getCommandName()) || "down".equals(command.getCommandName())) {
                closureState = new DeviceState();
                closureState.setName("core:ClosureState");
                closureState.setType(CommandParameter.Type.INTEGER);
                closureState.setValue("100");
            } else if ("open".equals(command.getCommandName()) || "up".equals(command.getCommandName())) {
                closureState = new DeviceState();
                closureState.setName("core:ClosureState");
                closureState.setType(CommandParameter.Type.INTEGER);
                closureState.setValue("0");
            }
        } else if (command.getParameters().size() > 1) {
            closureState = new DeviceState();
            closureState.setName("core:ClosureState");
            closureState.setType(command.getParameters().get(0).getType());
            closureState.setValue(command.getParameters().get(0).getValue());

            slateOrientationState = new DeviceState();
            slateOrientationState.setName("core:SlateOrientationState");
            slateOrientationState.setType(command.getParameters().get(1).getType());
            slateOrientationState.setValue(command.getParameters().get(1).getValue());

        }

        // Closure is added before orientation whenever both exist, so callers can rely on that
        // order.
        if (closureState != null) {
            deviceStates.add(closureState);
        }
        if (slateOrientationState != null)
            deviceStates.add(slateOrientationState);

        return deviceStates;
    }

    /**
     * Picks one stop path. KNX-protocol devices use the applyStop extension. Devices that accept
     * "cancel" get a cancel command with an extra true flag, and its result is discarded. Any
     * other device falls back to the inherited no-argument stopCurrentExecution.
     */
    public void stopCurrentExecution(String scheduleUuid) {
        if (isProtocol(Protocol.KNX)) {
            DeviceCommandExtKt.applyStop(this, scheduleUuid);
        } else if (canApplyCommand("cancel")) {
            applyWithCommand(DeviceCommandUtils.getCommandForCancel(), scheduleUuid, false, true);
        } else {
            stopCurrentExecution();
        }
    }

    /**
     * Builds the same combined command that setClosureAndOrientation sends on its non-listed path,
     * but does not apply it.
     */
    public Command getCommandForClosureAndSlatesOrientation(int overallPercentage, int orientationPercent) {
        return DeviceCommandUtils.getCommandForClosureAndSlatesOrientation(overallPercentage, orientationPercent);
    }
}
