/*
 * Loads calendar day rules into the parser manager, from the bundled "calendarDayRules" file or
 * from the calendar rules request, using that response's own headers.
 */
package com.drarefen.epos.init.features

import com.drarefen.epos.extension.coroutineRequest
import com.drarefen.epos.manager.InitParserManager
import com.drarefen.epos.provider.calendar.EPCalendarRequest
import com.drarefen.epos.requests.init.EPInitMask

class CalendarRuleFeature : InitFeature {
    override val initMask: List<EPInitMask>
        get() = listOf(EPInitMask.CalendarRule)

    override suspend fun loadLocal(parserManager: InitParserManager) {
        parserManager.processCalendarDayRules(
            InitParserManager.getFile("calendarDayRules"),
            DEMO_HEADERS
        )
    }

    override suspend fun loadRemote(parserManager: InitParserManager) {
        val requestResult = EPCalendarRequest.calendarRules.coroutineRequest()
        // Parsing runs only on success, and the headers come from the same Result pair as the
        // body.
        if (requestResult.isSuccess) {
            val (response, headers) = requestResult.getOrThrow()
            parserManager.processCalendarDayRules(response.toByteArray(), headers)
        }
        // A failure is rethrown here after the parse step was skipped, so callers see the request
        // error.
        requestResult.getOrThrow()
    }

    class Config

    companion object Feature : InitFeatureConfig<Config, CalendarRuleFeature> {
        override fun prepare(block: Config.() -> Unit): CalendarRuleFeature {
            return CalendarRuleFeature()
        }

        override val key: String = "CalendarRule"
    }
}
