/*
 * Builds Command objects for device commands without sending anything; callers pass them to
 * Device.applyWithCommand or add them to an Action. Each builder gives a command name and
 * value-type pairs to the private command helper. The helper turns each value into its toString()
 * text tagged with a parameter type, keeping argument order, so enum states go out as their
 * toString() text.
 */
package com.drarefen.epos.device

import com.drarefen.epos.device.EPOSDevicesStates.OnOffState
import com.drarefen.epos.device.EPOSDevicesStates.PortalStates
import com.drarefen.epos.device.overkiz.ThermostatSetPoint
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.CommandParameter.Type

/**
 * Builders of the commands that devices accept, so callers can run them at once or put them into an action.
 */
object DeviceCommandUtils {

    /**
     * setClosure with 30 gives parameter "30" of type INTEGER, and 21.5f gives "21.5" of type
     * FLOAT; the order of the varargs becomes the order of the parameters.
     */
    private fun command(name: String, vararg parameters: Pair<Any, Type>) =
        Command(name, parameters.map { CommandParameter(it.first.toString(), it.second) }.toMutableList())

    @JvmStatic fun getOnCommand() = command("on")
    @JvmStatic fun getOffCommand() = command("off")
    /**
     * The state goes out as its toString() text with a STRING tag.
     */
    @JvmStatic fun getCommandForOnOffState(state: OnOffState) = command("setOnOff", state to Type.STRING)

    @JvmStatic fun getCommandForSetDHWOnOffState(state: OnOffState) = command("setDHWOnOffState", state to Type.STRING)
    @JvmStatic fun getCommandForSetBoostOnOffState(state: OnOffState) = command("setBoostOnOffState", state to Type.STRING)
    @JvmStatic fun getCommandForSetPassAPCDHWMode(state: EPOSDevicesStates.PassAPCDHWModeState) =
        command("setPassAPCDHWMode", state to Type.STRING)

    @JvmStatic fun getCommandForOrientation(orientation: Int) = command("setOrientation", orientation to Type.INTEGER)
    @JvmStatic fun getCommandForOpenSlats() = command("openSlats")
    @JvmStatic fun getCommandForCloseSlats() = command("closeSlats")

    @JvmStatic fun getCommandForComfortTemperature(temperature: Float) =
        command("setComfortTemperature", temperature to Type.FLOAT)
    @JvmStatic fun getCommandForReducedTemperature(temperature: Float) =
        command("setReducedTemperature", temperature to Type.FLOAT)
    /**
     * The String is passed through unchanged with an INTEGER tag, so "3" becomes parameter "3" of
     * type INTEGER.
     */
    @JvmStatic fun getCommandForActiveTimeProgram(program: String) = command("setActiveTimeProgram", program to Type.INTEGER)

    /**
     * open, close, partialPosition or setPedestrianPosition; a state with no command gives "stop".
     */
    @JvmStatic fun getCommandForState(state: PortalStates) = command(
        when (state) {
            PortalStates.OPEN -> "open"
            PortalStates.CLOSE -> "close"
            PortalStates.PARTIAL -> "partialPosition"
            PortalStates.PEDESTRIAN -> "setPedestrianPosition"
            PortalStates.UNKNOWN -> "stop"
        }
    )

    @JvmStatic fun getCommandForArm() = command("arm")
    @JvmStatic fun getCommandForPartial() = command("partial")
    @JvmStatic fun getCommandForDisarm() = command("disarm")

    @JvmStatic fun getCommandForClosure(closure: Int) = command("setClosure", closure to Type.INTEGER)
    /**
     * Two INTEGER parameters, the closure first and then the orientation.
     */
    @JvmStatic fun getCommandForClosureAndSlatesOrientation(closure: Int, orientation: Int) =
        command("setClosureAndOrientation", closure to Type.INTEGER, orientation to Type.INTEGER)
    @JvmStatic fun getCommandForCancel() = command("cancel")

    /**
     * An opening of 100 gives "open", 0 gives "close", and any other opening the closure that leaves it.
     */
    @JvmStatic fun getCommandForClosureOrOpenClose(opening: Int) = when (opening) {
        // 75 is neither 100 nor 0, so it falls to the else branch and gives setClosure with 100 -
        // 75 = 25.
        100 -> command("open")
        0 -> command("close")
        else -> getCommandForClosure(100 - opening)
    }

    @JvmStatic fun getCommandForExitDerogation() = command("exitDerogation")

    @JvmStatic fun getCommandForClearCredentials() = command("clearCredentials")
    @JvmStatic fun getCommandForSetWifiMode(mode: EPOSDevicesStates.WifiModeState) = command("setWifiMode", mode to Type.STRING)
    @JvmStatic fun getCommandForSetTargetInfraConfig(networkKey: String, ssid: String) =
        command("setTargetInfraConfig", networkKey to Type.STRING, ssid to Type.STRING)

    @JvmStatic fun getCommandForSetMultiLevelSwitch(value: Int) = command("setMultiLevelSwitch", value to Type.INTEGER)
    @JvmStatic fun getCommandForSetOpeningPercentage(opening: Int) = command("setOpeningPercentage", opening to Type.INTEGER)
    /**
     * The temperature comes first and the set point type second, the reverse of the argument
     * order.
     */
    @JvmStatic fun getCommandForSetPointTypeAndTargetTemperature(type: EPOSDevicesStates.SetPointState, temperature: Float) =
        command("setSetPointTypeAndTargetTemperature", temperature to Type.FLOAT, type to Type.STRING)
    /**
     * The Int and Float overloads send the same command name with different tags: 20 gives "20"
     * INTEGER, while 20.5f through the other overload gives "20.5" FLOAT.
     */
    @JvmStatic fun getCommandForTargetTemperature(temperature: Int) = command("setTargetTemperature", temperature to Type.INTEGER)
    @JvmStatic fun getCommandForTargetTemperature(temperature: Float) = command("setTargetTemperature", temperature to Type.FLOAT)
    @JvmStatic fun getCommandForSetThermostatMode(state: EPOSDevicesStates.ThermostatState) =
        command("setThermostatMode", state to Type.STRING)
    /**
     * Four parameters in this order: the temperature, the set point type, the value
     * TemperatureScale.fromState returns for the scale, then the mode.
     */
    @JvmStatic fun getCommandForSetThermostatSetPoint(
        temperature: Int,
        type: EPOSDevicesStates.SetPointState,
        scale: ThermostatSetPoint.TemperatureScale,
        mode: Int
    ) = command(
        "setThermostatSetpoint", temperature to Type.INTEGER, type to Type.STRING,
        ThermostatSetPoint.TemperatureScale.fromState(scale) to Type.STRING, mode to Type.INTEGER
    )
    @JvmStatic fun getCommandForDerogatedTargetTemperature(temperature: Float) =
        command("setDerogatedTargetTemperature", temperature to Type.FLOAT)

    @JvmStatic fun getCommandForRefreshBatteryLevel() = command("refreshBatteryLevel")
    @JvmStatic fun getCommandForRefreshManufacturerSpecific() = command("refreshManufacturerSpecific")
    @JvmStatic fun getCommandForRefreshMultiLevelSwitch() = command("refreshMultiLevelSwitch")
    @JvmStatic fun getCommandForRefreshOpeningPercentage() = command("refreshOpeningPercentage")
    @JvmStatic fun getCommandForRefreshThermostatMode() = command("refreshThermostatMode")
    /**
     * The thermostat state goes out as STRING text.
     */
    @JvmStatic fun getCommandForRefreshThermostatSetPoint(state: EPOSDevicesStates.ThermostatState) =
        command("refreshThermostatSetpoint", state to Type.STRING)
    @JvmStatic fun getCommandForRefreshThermostatSupportedMode() = command("refreshThermostatSupportedMode")
    /**
     * The flag is sent as "true" or "false" with a BOOLEAN tag.
     */
    @JvmStatic fun getCommandForAdvancedRefresh(refreshDeviceModeAndValues: Boolean) =
        command("advancedRefresh", refreshDeviceModeAndValues to Type.BOOLEAN)

    @JvmStatic fun getCommandForKeepOneWayControllersAndDeleteNode() = command("keepOneWayControllersAndDeleteNode")
    @JvmStatic fun getCommandForSendIOKey() = command("sendIOKey")
}
