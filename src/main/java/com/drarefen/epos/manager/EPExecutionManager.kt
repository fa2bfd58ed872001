package com.drarefen.epos.manager

import com.drarefen.epos.models.Action
import java.util.concurrent.ConcurrentHashMap

/**
 * Holds the executions running on the setup, by execution id, with their actions.
 */
class EPExecutionManager private constructor() : EPOSManager {

    private val executions = ConcurrentHashMap<String, List<Action>>()

    fun addExecution(execId: String, actions: List<Action>) {
        executions[execId] = actions
    }

    fun removeExecution(execId: String): List<Action>? = executions.remove(execId)

    fun getActionsForExecution(execId: String): List<Action> = executions[execId].orEmpty()

    /**
     * The ids of the running executions that act on the device.
     */
    fun getExecutionForDeviceUrl(deviceUrl: String): List<String> =
        executions.filterValues { actions -> actions.any { it.deviceUrl == deviceUrl } }.keys.toList()

    override fun initialize() {}

    override fun clear() {
        executions.clear()
    }

    companion object {
        @JvmStatic
        val instance: EPExecutionManager by lazy { EPExecutionManager() }
    }
}
