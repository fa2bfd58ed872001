package com.drarefen.epos.manager

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.enums.EPExecutionState
import com.drarefen.epos.events.Event
import com.drarefen.epos.extension.request
import com.drarefen.epos.listeners.EventListener
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.EventPoll
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder
import com.drarefen.epos.utils.StringUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * Runs actions on the devices and stops executions. Online the server runs them and the device
 * events bring the new states; offline (demo) the states that the commands predict are applied at
 * once.
 */
class ExecutionManager private constructor() : EPOSManager, EventListener {

    /**
     * Runs the action under the label.
     *
     * @param executeCommandLocally offline, whether the predicted states are applied (else nothing runs)
     * @param highPriority whether the execution goes before the others (a stop or a cancel)
     * @return the id of the apply request, or of the local execution offline; null when nothing was sent
     */
    fun apply(action: Action, label: String?, executeCommandLocally: Boolean, highPriority: Boolean): String? =
        apply(listOf(action), label, executeCommandLocally, highPriority)

    fun apply(actions: List<Action>, label: String?, executeCommandLocally: Boolean, highPriority: Boolean): String? {
        if (EPOSAgent.isOffLine) {
            if (!executeCommandLocally) return null
            actions.forEach { applyLocally(it) }
            return StringUtils.createUID()
        }
        val body = JSONObject().put("label", label.orEmpty())
            .put("actions", JSONArray().apply { actions.forEach { put(it.toJSONObject()) } })
        val builder = EPRequestBuilder.create().setMethod(EPRequest.Method.post).headerContentTypeJsonUtf8()
        if (highPriority) builder.setUrl("exec", "apply", "highPriority") else builder.setUrl("exec", "apply")
        val id = builder.setPostData(body).send().request(success = { response ->
            startExecution(JSONObject(response).optString("execId"), actions)
        })
        return id.takeIf { it != -1 }?.toString()
    }

    /**
     * Holds the running execution and marks its devices as executing.
     */
    fun startExecution(execId: String, actions: List<Action>, actionGroupOID: String? = null) {
        if (execId.isEmpty()) return
        EPExecutionManager.instance.addExecution(execId, actions)
        val now = System.currentTimeMillis()
        actions.forEach { DeviceManager.getInstance().setDevicesExecuting(it.deviceUrl, true, now, execId, actionGroupOID) }
    }

    private fun applyLocally(action: Action) {
        val device = DeviceManager.getInstance().getDeviceByUrl(action.deviceUrl) ?: return
        val states = device.getStateFromAction(action)
        device.updateStates(states)
        DeviceManager.getInstance().notifyDeviceStateChanged(device.deviceUrl, states)
    }

    /**
     * Stops the execution; the server answers with its ExecutionStateChangedEvent (FAILED).
     */
    fun stopExecution(execId: String): Int = EPRequestBuilder.create().setMethod(EPRequest.Method.delete)
        .setUrl("exec", "current", "setup", execId).send()

    fun stopAllExecutions(): Int = EPRequestBuilder.create().setMethod(EPRequest.Method.delete)
        .setUrl("exec", "current", "setup").send()

    override fun onEventReceived(event: Event) {}

    /**
     * A finished execution frees its devices.
     */
    override fun onEventReceived(eventPoll: EventPoll) {
        if (eventPoll.eventName != "ExecutionStateChangedEvent") return
        if (eventPoll.eventNewState != EPExecutionState.COMPLETED && eventPoll.eventNewState != EPExecutionState.FAILED) return
        val actions = EPExecutionManager.instance.removeExecution(eventPoll.execId) ?: return
        val now = System.currentTimeMillis()
        actions.map { it.deviceUrl }.filter { EPExecutionManager.instance.getExecutionForDeviceUrl(it).isEmpty() }
            .forEach { DeviceManager.getInstance().setDevicesExecuting(it, false, now, eventPoll.execId, null) }
        ActionGroupManager.getInstance().setActionGroupStopExecuting(eventPoll.execId, now)
    }

    override fun initialize() {
        PollManager.getInstance().registerEventListener(this)
    }

    override fun clear() {
        PollManager.getInstance().unregisterEventListener(this)
    }

    companion object {
        private val instance = ExecutionManager()

        @JvmStatic
        fun getInstance(): ExecutionManager = instance
    }
}
