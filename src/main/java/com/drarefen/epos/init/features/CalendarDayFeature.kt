/*
 * Feeds calendar day list data to the parser manager, from the bundled "calendarDayList" file with
 * demo headers or from the calendar days request. The companion, keyed "CalendarDay", creates
 * instances.
 */
package com.drarefen.epos.init.features

import com.drarefen.epos.extension.coroutineRequest
import com.drarefen.epos.manager.InitParserManager
import com.drarefen.epos.provider.calendar.EPCalendarRequest
import com.drarefen.epos.requests.init.EPInitMask

class CalendarDayFeature : InitFeature {
    override val initMask: List<EPInitMask>
        get() = listOf(EPInitMask.CalendarDay)

    override suspend fun loadLocal(parserManager: InitParserManager) {
        parserManager.processCalendarDayList(InitParserManager.getFile("calendarDayList"), DEMO_HEADERS)
    }

    override suspend fun loadRemote(parserManager: InitParserManager) {
        val requestResult = EPCalendarRequest.calendarDays.coroutineRequest()
        if (requestResult.isSuccess) {
            val (response, headers) = requestResult.getOrThrow()
            // The response body is converted to bytes so remote data reaches the same parser entry
            // point as the local file.
            parserManager.processCalendarDayList(
                response.toByteArray(),
                headers
            )
        }
        // Rethrows a failed request so loadRemote ends with its error; a successful result passes
        // through without effect.
        requestResult.getOrThrow()
    }

    class Config

    companion object Feature : InitFeatureConfig<Config, CalendarDayFeature> {
        override fun prepare(block: Config.() -> Unit): CalendarDayFeature {
            return CalendarDayFeature()
        }

        override val key: String = "CalendarDay"
    }
}
