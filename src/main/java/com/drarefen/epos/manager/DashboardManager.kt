/*
 * Holds the setup's history executions as a volatile list that other code assigns whole; nothing
 * here loads or orders it, and clear() empties it.
 */
package com.drarefen.epos.manager

import com.drarefen.epos.models.HistoryExecution

/**
 * Holds the executions of the setup's history, the latest first.
 */
class DashboardManager private constructor() : EPOSManager {

    @Volatile
    var allHistoryExecutions: List<HistoryExecution> = emptyList()

    override fun initialize() {}

    override fun clear() {
        allHistoryExecutions = emptyList()
    }

    companion object {
        private val instance = DashboardManager()

        @JvmStatic
        fun getInstance(): DashboardManager = instance
    }
}
