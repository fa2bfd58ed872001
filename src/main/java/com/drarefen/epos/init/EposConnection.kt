/*
 * Connects to the EPOS server and streams progress as InitResult values. Login runs first, then
 * the request manager gets its base URL, path and optional key headers, and polling starts. Cached
 * features load from local storage in parallel, then Ready is sent. Every registered feature is
 * then fetched remotely, then Success is sent and a timing report is logged. Any exception along
 * the way becomes a single Error emission. buildConnection checks a ConnectionDefinition before it
 * becomes a Connection.
 */
package com.drarefen.epos.init

import com.drarefen.epos.EPOS
import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.annotation.EposExperimental
import com.drarefen.epos.extension.coroutineRequest
import com.drarefen.epos.init.ConnectionDefinition.FeatureRegistration
import com.drarefen.epos.manager.InitManager
import com.drarefen.epos.manager.InitParserManager
import com.drarefen.epos.manager.PollManager
import com.drarefen.epos.models.local.EPLoginCredential
import com.drarefen.epos.provider.auth.EPAuthenticatorRequest
import com.drarefen.epos.requests.EPRequestManager
import com.drarefen.epos.requests.init.EPInitCacheRequester
import kotlin.math.abs
import kotlin.time.Duration
import kotlin.time.TimeSource
import kotlin.time.TimedValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.channelFlow

private const val LOG_TAG: String = "EposInit"

private const val SEPARATOR: String = "==============================================\n"

/**
 * Connects to the EPOS server and executes all features init process. Fetches first from local
 * storage and after from remote server
 *
 * @see [buildConnection]
 *
 * You can handle specific [InitResult]
 *
 * @param connection instance of [Connection] configured to connect to your server
 * @param callback callback with the [InitResult] for specific operation
 */
@EposExperimental
public fun eposConnect(
    connection: Connection,
    callback: (InitResult) -> Unit
) {
    // Returns at once. The flow is collected on EposScope using Dispatchers.Default, so the
    // callback runs on that coroutine's thread, not the caller's.
    EposScope.launch(Dispatchers.Default) {
        internalEposConnect(connection).collect {
            callback(it)
        }
    }
}

/**
 * Connects to the EPOS server and executes all features init process. Fetches first from local
 * storage and after from remote server
 *
 * @see [buildConnection]
 *
 * You can handle specific [InitResult]
 *
 * @param connection instance of [Connection] configured to connect to your server
 * @return [Flow] with result for specific operation
 */
@EposExperimental
public suspend fun eposConnect(
    connection: Connection
): Flow<InitResult> {
    // The returned flow is cold: login and loading start only when it is collected, and again on
    // each new collection.
    return internalEposConnect(connection)
}

private suspend fun internalEposConnect(
    connection: Connection
): Flow<InitResult> {
    // channelFlow is used because the async children in loadLocal and loadRemote send results
    // concurrently from different coroutines, which a plain flow builder would not allow.
    return channelFlow {
        // Login runs before the request manager is configured, and OAuth or header credentials add
        // their base headers here, so later requests carry them.
        val loginTime = login(connection.credential, connection.serverUrl)
        val parserManager = InitParserManager.getInstance()
        val features = connection.features

        EPOSAgent.initializeManagers()

        EPRequestManager.getInstance().apply {
            setBaseUrl(connection.serverUrl)
            setBasePath(connection.endpoint)
            // Each of the two key headers is added only when its value is non-empty.
            connection.apiKey.takeIf { it.isNotEmpty() }?.let { addBaseHeader("X-OVK-API-Key", it) }
            connection.applicationId.takeIf { it.isNotEmpty() }?.let { addBaseHeader("X-OVK-Application-Id", it) }
        }

        PollManager.getInstance().apply {
            setRegistrationId("")
            startPolling()
        }

        // Ready is sent only after every cached feature has finished loading locally, so
        // collectors can show cached data before the remote fetch.
        val localTime = loadLocal(features, this, parserManager)

        send(InitResult.Ready)

        val fetchTime = loadRemote(features, this, parserManager)

        send(InitResult.Success)

        logReport(loginTime, localTime, fetchTime)

        // Closing the channel completes the flow for collectors once the report is logged.
        close()
    }.catch {
        emit(InitResult.Error(it))
    }
}

private suspend fun login(
    credential: EPLoginCredential,
    serverUrl: String
): Duration = withContext(Dispatchers.IO) {
    val authenticatorTimer = TimeSource.Monotonic.markNow()
    // OAuth and AuthHeaders credentials only add request headers. Any other credential makes a
    // network login, and getOrThrow rethrows its failure into the flow's catch.
    when (credential) {
        is EPLoginCredential.OAuth ->
            EPRequestManager.getInstance().addBaseHeader("Authorization", credential.token)
        is EPLoginCredential.AuthHeaders ->
            EPRequestManager.getInstance().addBaseHeader(credential.headers)
        else -> EPAuthenticatorRequest.login(
            request = credential.serverUrl(serverUrl),
            keepDataLogged = true
        ).coroutineRequest().getOrThrow()
    }

    authenticatorTimer.elapsedNow()
}

private suspend fun loadLocal(
    registrations: Map<String, FeatureRegistration>,
    flow: ProducerScope<InitResult>,
    parserManager: InitParserManager
) = withContext(Dispatchers.Default) {
    val localTimer = TimeSource.Monotonic.markNow()
    val cacheRegistration = registrations.values.filter { it.cached }

    val responseTime = if (cacheRegistration.isEmpty()) {
        emptyList()
    } else {
        // The cache type and the flattened init masks of all cached features are set before any
        // feature reads its cache.
        InitManager.getInstance().setCacheType(InitManager.InitCache.PREFERENCE)
        EPInitCacheRequester.getInstance().setInitMaskForCache(
            initMasks = cacheRegistration.flatMap {
                it.feature.initMask
            }.map {
                it.initMask
            }
        )

        val cachedFeatures = registrations.filter {
            it.value.cached
        }

        if (cachedFeatures.isEmpty()) {
            listOf()
        } else {
            // All cached features load concurrently. awaitAll returns the log lines in map
            // iteration order, while FeatureCacheLoaded events arrive in completion order. One
            // failure cancels the rest and propagates.
            cachedFeatures.entries.map { entry ->
                async {
                    val time = TimeSource.Monotonic.markNow()
                    entry.value.feature.loadLocal(parserManager)
                    flow.send(InitResult.FeatureCacheLoaded(entry.value.feature))
                    createTimeLog(entry.key, time.elapsedNow())
                }
            }.awaitAll()
        }
    }

    // The value holds the per-feature log lines, and the duration is the wall time of the whole
    // local phase.
    TimedValue(value = responseTime, duration = localTimer.elapsedNow())
}

private suspend fun loadRemote(
    registrations: Map<String, FeatureRegistration>,
    flow: ProducerScope<InitResult>,
    parserManager: InitParserManager
) = withContext(Dispatchers.IO) {
    val fetchTimer = TimeSource.Monotonic.markNow()

    val responseTime = if (registrations.isEmpty()) {
        listOf()
    } else {
        // Unlike the local phase, every registration is fetched here, cached or not, with the same
        // concurrency and failure behaviour.
        registrations.entries.map { entry ->
            async {
                val time = TimeSource.Monotonic.markNow()
                entry.value.feature.loadRemote(parserManager)
                flow.send(InitResult.FeatureFetchLoaded(entry.value.feature))
                createTimeLog(entry.key, time.elapsedNow())
            }
        }.awaitAll()
    }

    TimedValue(value = responseTime, duration = fetchTimer.elapsedNow())
}

private fun logReport(
    loginTime: Duration,
    localTime: TimedValue<List<String>>,
    fetchTime: TimedValue<List<String>>
) {
    // Ready is login plus local time, and Total adds fetch time. Setup between phases is not
    // measured, so both figures slightly undercount real elapsed time.
    EPOS.log.i(
        tag = LOG_TAG,
        message = SEPARATOR +
        "LoginTime: $loginTime\n" +
        createSeparatorLabel("LOCAL") +
        localTime.value.joinToString("\n") +
        "\n\nTotal: ${localTime.duration}\n" +
        createSeparatorLabel("REMOTE") +
        fetchTime.value.joinToString("\n") +
        "\n\nTotal: ${fetchTime.duration}\n" +
        createSeparatorLabel("REPORT") +
        "Ready: ${loginTime + localTime.duration}\n\nTotal: ${loginTime + localTime.duration + fetchTime.duration}\n" +
        SEPARATOR
    )
}

/**
 * Build your [Connection] instance.
 *
 * @param block with [ConnectionDefinition] builder
 * @return configured [Connection] instance
 */
public fun buildConnection(block: ConnectionDefinition.() -> Unit): Connection {
    val definition = ConnectionDefinition().apply(block)

    // check throws IllegalStateException, so an empty server URL or feature map fails at build
    // time, not at connect time.
    check(definition.serverUrl.isNotEmpty()) {
        "Server can not be empty"
    }

    check(definition.features.isNotEmpty()) {
        "Features can not be empty"
    }

    // requireNotNull throws IllegalArgumentException when no credential was set in the block.
    return Connection(
        serverUrl = definition.serverUrl,
        endpoint = definition.endpoint,
        apiKey = definition.apiKey,
        applicationId = definition.applicationId,
        credential = requireNotNull(definition.credential),
        features = definition.features
    )
}

private fun createSeparatorLabel(label: String): String {
    return "=================== $label ====================\n"
}

private fun createTimeLog(feature: String, duration: Duration): String {
    // Padding is abs(14 - length/4) + 1 tab strings, joined with joinToString's default separator.
    // For example, "catalog" (length 7) gives 7/4=1, 14-1=13, range 0..13, so 14 tabs.
    return feature + ((0..abs(14 - (feature.length / 4))).joinToString(transform = { "\t" })) + duration
}
