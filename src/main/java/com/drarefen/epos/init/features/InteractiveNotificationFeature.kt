/*
 * Loads interactive notifications, and optionally their history, into an InitParserManager from
 * bundled files or from network requests. One history flag, set through Config in the companion's
 * prepare, decides both the masks reported and whether the second load runs. Both loads start as
 * concurrent async jobs and are awaited together, so no order between them is assumed.
 */
package com.drarefen.epos.init.features

import com.drarefen.epos.extension.coroutineRequest
import com.drarefen.epos.manager.InitParserManager
import com.drarefen.epos.provider.interactiveNotification.EPInteractiveNotificationRequest
import com.drarefen.epos.requests.init.EPInitMask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.withContext

/**
 * history is fixed at construction, so masks and loads always agree for one instance.
 */
class InteractiveNotificationFeature(
    private val history: Boolean,
) : InitFeature {

    class Config {
        var history: Boolean = false
    }

    /**
     * Rebuilt on each read: history=true gives [InteractiveNotification,
     * InteractiveNotificationHistory], false gives only the first.
     */
    override val initMask: List<EPInitMask>
        get() = buildList {
            add(EPInitMask.InteractiveNotification)
            if (history) {
                add(EPInitMask.InteractiveNotificationHistory)
            }
        }

    override suspend fun loadLocal(parserManager: InitParserManager) {
        // Parsing runs on Dispatchers.Default, and withContext returns only after joinAll, so the
        // call suspends until every parse ends; a failing job cancels its sibling and the
        // exception leaves withContext.
        withContext(Dispatchers.Default) {
            buildList {
                add(async {
                    parserManager.processInteractiveNotifications(
                        InitParserManager.getFile("interactiveNotifications"),
                        DEMO_HEADERS
                    )
                })

                if (history) {
                    add(async {
                        parserManager.processInteractiveNotificationsHistory(
                            InitParserManager.getFile("interactiveNotificationsHistory"),
                            DEMO_HEADERS
                        )
                    })
                }
            }.joinAll()
        }
    }

    override suspend fun loadRemote(parserManager: InitParserManager) {
        // Requests run on Dispatchers.IO; getOrThrow turns a failed request into a failed async
        // job, which cancels the other job and propagates out of withContext.
        withContext(Dispatchers.IO) {
            buildList {
                add(async {
                    EPInteractiveNotificationRequest.interactiveNotifications.coroutineRequest()
                        .onSuccess {
                            val (data, headers) = it
                            parserManager.processInteractiveNotifications(data.toByteArray(), headers)
                        }.getOrThrow()
                })

                if (history) {
                    add(async {
                        EPInteractiveNotificationRequest.interactiveNotificationHistory.coroutineRequest()
                            .onSuccess {
                                val (data, headers) = it
                                parserManager.processInteractiveNotificationsHistory(
                                    data.toByteArray(),
                                    headers
                                )
                            }.getOrThrow()
                    })
                }
            }.joinAll()
        }
    }

    companion object Feature : InitFeatureConfig<Config, InteractiveNotificationFeature> {

        override val key: String
            get() = "InteractiveNotification"

        override fun prepare(block: Config.() -> Unit): InteractiveNotificationFeature {
            // Applies the caller's block to a fresh Config, so history stays false unless the
            // block sets it.
            return InteractiveNotificationFeature(
                Config()
                    .apply(block)
                    .history
            )
        }
    }
}
