package com.drarefen.epos.device

import com.drarefen.epos.enums.UiClassifier
import com.drarefen.epos.extension.asStringList
import com.drarefen.epos.extension.device.DeviceParser
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.manager.EPExecutionManager
import com.drarefen.epos.manager.ExecutionManager
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.AdditionalProperties
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.DeviceAttribute
import com.drarefen.epos.models.DeviceCommandDefinition
import com.drarefen.epos.models.DeviceState
import com.drarefen.epos.models.DeviceStateDefinition
import com.drarefen.epos.models.Protocol
import org.json.JSONObject

/**
 * A device of the setup, built from the cloud's JSON (`{"deviceURL", "label", "controllableName", "widget",
 * "uiClass", "placeOID", "available", "enabled", "states", "attributes", "definition", ...}`). It holds its states,
 * attributes and command definitions; the device manager updates its states when events arrive, and its commands
 * run through [applyWithCommand].
 */
abstract class Device(jsonObject: JSONObject) {

    constructor() : this(JSONObject())

    val deviceUrl: String = DeviceParser.parseDeviceUrl(jsonObject)
    val controllable: String = DeviceParser.parseControllable(jsonObject)
    val widget: String = DeviceParser.parseWidgetName(jsonObject)
    val uiClassName: String = DeviceParser.parseUiClassName(jsonObject)
    val oid: String = jsonObject.optString("oid")
    val type: Int = jsonObject.optInt("type")
    var placeOID: String = jsonObject.optString("placeOID")
    val zoneOIDList: List<String> = jsonObject.optJSONArray("zoneOIDs").asStringList()
    var metadata: String = jsonObject.optString("metadata")
    var isEnabled: Boolean = jsonObject.optBoolean("enabled", true)
    var isAvailable: Boolean = jsonObject.optBoolean("available", true)
    open var isExecuting: Boolean = false

    /**
     * How the last execution of a command on this device ended, and when (set from the execution history).
     */
    var failureType: String = ""
        private set
    var failureTime: Long = 0
        private set

    fun setFailure(failureType: String, time: Long) {
        this.failureType = failureType
        failureTime = time
    }

    /**
     * The controllables that this device can be switched to, when the manager has loaded them.
     */
    var associatedControllables: List<String>? = null

    private var label: String = jsonObject.optString("label")
    private val states: MutableList<DeviceState> =
        DeviceParser.parseDeviceStates(jsonObject.optJSONArray("states")).toMutableList()
    private val attributes: MutableList<DeviceAttribute> =
        DeviceParser.parseDeviceAttributes(jsonObject.optJSONArray("attributes")).toMutableList()

    val commandDefinitions: List<DeviceCommandDefinition> =
        DeviceParser.parseDeviceCommandDefinition(jsonObject.optJSONObject("definition"))
    val stateDefinitions: List<DeviceStateDefinition> =
        DeviceParser.parseDeviceStateDefinition(jsonObject.optJSONObject("definition"))
    val uiClassifiers: List<UiClassifier> = DeviceParser.parseUiClassifier(jsonObject.optJSONObject("definition"))
    val additionalProperties: AdditionalProperties = DeviceParser.parseAdditionalProperties(jsonObject)

    open fun getLabel(): String = label

    open fun setLabel(value: String) {
        label = value
    }

    /**
     * A copy of the current states.
     */
    val deviceStates: List<DeviceState>
        get() = synchronized(states) { states.toList() }

    val deviceAttributes: List<DeviceAttribute>
        get() = synchronized(attributes) { attributes.toList() }

    /**
     * The other devices of the setup on the same node (the same URL before "#"), e.g. the temperature sensor
     * "io://gw/123#2" of the thermostat "io://gw/123#1".
     */
    val associatedDevice: List<Device>
        get() = DeviceManager.getInstance().allSetupDevices
            .filter { it !== this && it.deviceUrl != deviceUrl && it.deviceUrl.substringBefore('#') == deviceUrl.substringBefore('#') }

    fun findStateWithName(name: String): DeviceState? = deviceStates.firstOrNull { it.name == name }

    fun findAttributeWithName(name: String): DeviceAttribute? = deviceAttributes.firstOrNull { it.name == name }

    /**
     * The value of the named state, or "" when the device has no such state.
     */
    fun getValueForDeviceStateName(name: String): String = findStateWithName(name)?.value ?: ""

    /**
     * Replaces the states of the same names and adds the new ones (a DeviceStateChangedEvent).
     */
    fun updateStates(newStates: List<DeviceState>) {
        synchronized(states) {
            newStates.forEach { newState ->
                val index = states.indexOfFirst { it.name == newState.name }
                if (index >= 0) states[index] = newState else states.add(newState)
            }
        }
    }

    fun canApplyCommand(commandName: String): Boolean = commandDefinitions.any { it.commandName == commandName }

    fun isProtocol(protocol: Protocol): Boolean = Protocol.isProtocol(deviceUrl, protocol)

    /**
     * Runs one command on this device.
     *
     * @param label the label of the execution
     * @param executeCommandLocally passed to the execution manager with the action
     * @param highPriority whether the execution goes before the others (a stop or a cancel)
     * @return the id of the execution, or "" when none was created
     */
    @JvmOverloads
    fun applyWithCommand(
        command: Command,
        label: String?,
        executeCommandLocally: Boolean = true,
        highPriority: Boolean = false
    ): String = applyWithCommand(listOf(command), label, executeCommandLocally, highPriority)

    /**
     * Runs the commands, in order, in one action on this device.
     */
    @JvmOverloads
    fun applyWithCommand(
        commands: List<Command>,
        label: String?,
        executeCommandLocally: Boolean = true,
        highPriority: Boolean = false
    ): String {
        val action = Action(deviceUrl)
        commands.forEach { action.addCommand(it) }
        return ExecutionManager.getInstance().apply(action, label, executeCommandLocally, highPriority) ?: ""
    }

    /**
     * Cancels the running executions that act on this device.
     */
    open fun stopCurrentExecution() {
        EPExecutionManager.instance.getExecutionForDeviceUrl(deviceUrl).forEach { ExecutionManager.getInstance().stopExecution(it) }
    }

    /**
     * The states that the commands should give this device; none unless the device class knows its commands.
     */
    open fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> = emptyList()

    /**
     * The states that the action should give this device: none when the action is for another device.
     */
    fun getStateFromAction(action: Action): List<DeviceState> =
        if (action.deviceUrl == deviceUrl) getStateFromCommandList(action.commands) else emptyList()

    override fun toString(): String = "${javaClass.simpleName}($deviceUrl, ${getLabel()})"
}
