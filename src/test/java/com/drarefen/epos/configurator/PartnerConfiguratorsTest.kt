/*
 * Drives the pairing flows of the EPNetatmoConfigurator, EPMullerConfigurator,
 * EPOpenDoorsConfigurator and LorvivikProtectConfigurator classes, plus the raw configuration
 * requests, against the cloud set up by LoggedInCloud. Each callback listener feeds an Answer: the
 * test reads it with get, which returns a success, or with error, which expects a failure. A
 * helper either returns an Answer for a request it has already started, or returns an Answer
 * paired with an unused listener, so the test can pass that listener to the call of its choosing.
 * Most Netatmo tests request an authentication URL before going further.
 */
package com.drarefen.epos.configurator

import android.app.Application
import com.drarefen.epos.events.OgcpEvent
import com.drarefen.epos.extension.request
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.manager.EPOSManager
import com.drarefen.epos.manager.LoggedInCloud
import com.drarefen.epos.manager.PollManager
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.EPSite
import com.drarefen.epos.models.NetatmoSite
import com.drarefen.epos.provider.configuration.muller.EPMullerProtocolRequest
import com.drarefen.epos.provider.configuration.netatmo.EPNetatmoProtocolRequest
import com.drarefen.epos.provider.configuration.ogcp.OgcpCloudProtocolRequest
import com.drarefen.epos.provider.configuration.openDoors.EPOpenDoorsProtocolRequest
import com.drarefen.epos.provider.configuration.rtd.RtdProtocolRequest
import com.drarefen.epos.provider.configuration.somfythermostat.EPLorvivikThermostatRequest
import com.drarefen.epos.requests.EPRequestBuilder
import java.net.URLDecoder
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The partner pairing flows against the stand-in cloud, each answer read as the app reads it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PartnerConfiguratorsTest : LoggedInCloud() {

    override val managers: List<EPOSManager> = listOf(DeviceManager.getInstance())

    /**
     * These are getters rather than stored values, so each use reads the current instance instead
     * of one captured when the test object was built.
     */
    private val netatmo get() = EPNetatmoConfigurator.getInstance()
    private val muller get() = EPMullerConfigurator.instance

    /**
     * Starts the request at once and returns an Answer that receives the URL or the error.
     */
    private fun netatmoUrl(redirect: String) = Answer<String>().also { a ->
        netatmo.createAuthenticationUrl(redirect, "app", object : EPNetatmoConfigurator.AuthenticationUrlListener {
            override fun onSuccess(authenticationUrl: String) { a.ok(authenticationUrl) }
            override fun onError(epError: EPError) { a.fail(epError) }
        })
    }

    private fun netatmoSites() = Answer<List<EPSite>>().also { a ->
        netatmo.startDiscoverGateways(object : EPNetatmoConfigurator.DiscoverGatewaysListener {
            override fun onSuccess(sites: List<EPSite>) { a.ok(sites) }
            override fun onError(epError: EPError) { a.fail(epError) }
        })
    }

    private fun homeCoachs() = Answer<List<NetatmoSite.HomeCoach>>().also { a ->
        netatmo.startHomeCoachDiscoverGateways(object : EPNetatmoConfigurator.DiscoverHomeCoachGatewaysListener {
            override fun onSuccess(sites: List<NetatmoSite.HomeCoach>) { a.ok(sites) }
            override fun onError(epError: EPError) { a.fail(epError) }
        })
    }

    /**
     * Returns the Answer together with a listener that has not been used yet; destructuring gives
     * the answer first and the listener second.
     */
    private fun netatmoGateway() = Answer<Unit>().let { a ->
        a to object : EPNetatmoConfigurator.DiscoverGatewayListener {
            override fun onSuccess() { a.ok(Unit) }
            override fun onError(epError: EPError) { a.fail(epError) }
        }
    }

    private fun netatmoDevices() = Answer<List<String>>().let { a ->
        a to object : EPNetatmoConfigurator.DiscoverDevices {
            override fun onSuccess(devices: List<String>) { a.ok(devices) }
            override fun onError(epError: EPError) { a.fail(epError) }
        }
    }

    @Test
    fun netatmoAuthenticationUrlCarriesTheRedirect() {
        // The redirect is URL-encoded inside the authentication URL, so the URL is decoded before
        // searching it.
        assertTrue(URLDecoder.decode(netatmoUrl("app://netatmo").get(), "UTF-8").contains("app://netatmo"))
    }

    @Test
    fun netatmoTokenIsRefreshed() {
        netatmoUrl("app://netatmo").get()
        // The refresh starts only after the authentication URL request has completed.
        val refreshed = Answer<Unit>()
        netatmo.startRefreshToken(object : EPNetatmoConfigurator.RefreshTokenListener {
            override fun onSuccess() { refreshed.ok(Unit) }
            override fun onError(epError: EPError) { refreshed.fail(epError) }
        })
        refreshed.get()
    }

    @Test
    fun netatmoGatewayIsListedAttachedOnceAndItsDevicesDiscovered() {
        netatmoUrl("app://netatmo").get()
        // The first discovered site is used for every later step.
        val site = netatmoSites().get().first()
        assertTrue(site.label.isNotEmpty())

        val (attached, attach) = netatmoGateway()
        netatmo.startDiscoverGateway(site.siteId, attach)
        attached.get()
        // Attaching the same site a second time must fail with ERROR_GATEWAY_ALREADY_ATTACHED.
        val (again, attachAgain) = netatmoGateway()
        netatmo.startDiscoverGateway(site.siteId, attachAgain)
        assertEquals(EPNetatmoConfigurator.ERROR_GATEWAY_ALREADY_ATTACHED, again.error())

        val (devices, discover) = netatmoDevices()
        netatmo.startDiscoverDevices(site.siteId, 1, discover)
        // Discovery is read with an explicit wait argument of 15.
        val urls = devices.get(15)
        assertTrue(urls.isNotEmpty())
        assertTrue(urls.all { it.startsWith("netatmo://${EPNetatmoConfigurator.GATEWAY_PREFIX}${site.siteId}/") })

        val webhook = Answer<Unit>()
        netatmo.addOrUpdateWebhook(site.siteId, object : EPNetatmoConfigurator.AddOrUpdateWebhookListener {
            override fun onSuccess() { webhook.ok(Unit) }
            override fun onError(epError: EPError) { webhook.fail(epError) }
        })
        webhook.get()
    }

    @Test
    fun netatmoDiscoveryBehindAnUnattachedGatewayFails() {
        val (devices, discover) = netatmoDevices()
        // Asking for devices behind a site id that was never attached must end in
        // ERROR_DISCOVER_FAILED.
        netatmo.startDiscoverDevices("not-attached", 0, discover)
        assertEquals(EPNetatmoConfigurator.ERROR_DISCOVER_FAILED, devices.error())
    }

    @Test
    fun netatmoHomeCoachIsListedAttachedAndItsDeviceDiscovered() {
        netatmoUrl("app://netatmo").get()
        val coach = homeCoachs().get().first()

        val (attached, attach) = netatmoGateway()
        // Home coaches use their own discovery and attach calls but the same listener types as
        // gateways.
        netatmo.startDiscoverHomeCoachGateway(coach.siteId, attach)
        attached.get()

        val (devices, discover) = netatmoDevices()
        netatmo.startDiscoverHomeCoachDevices(coach.siteId, 1, discover)
        val urls = devices.get(15)
        assertTrue(urls.isNotEmpty())
        // Home coach device URLs use GATEWAY_HOME_COACH_PREFIX instead of GATEWAY_PREFIX.
        assertTrue(urls.all { it.startsWith("netatmo://${EPNetatmoConfigurator.GATEWAY_HOME_COACH_PREFIX}${coach.siteId}/") })
    }

    @Test
    fun homeCoachSearchWithoutAnswerGivesAnEmptyListAfterTheTimeout() {
        // Once the event queue is registered, no event is fetched any more.
        val registered = System.currentTimeMillis() + 1500
        // Busy-waits until 1.5 s after the start of the test, then stops polling, so no further
        // events arrive for the search.
        await { System.currentTimeMillis() > registered }
        PollManager.getInstance().stopPolling()
        // The search must then end with an empty list rather than an error, read with a wait
        // argument of 40.
        assertEquals(emptyList<NetatmoSite.HomeCoach>(), homeCoachs().get(40))
    }

    @Test
    fun mullerGatewayIsListedAttachedOnceAndItsDevicesDiscovered() {
        val url = Answer<String>()
        muller.createAuthenticationUrl("app://muller", null, object : EPMullerConfigurator.AuthenticationUrlListener {
            override fun onSuccess(authenticationUrl: String) { url.ok(authenticationUrl) }
            override fun onError(epError: EPError) { url.fail(epError) }
        })
        assertTrue(url.get().isNotEmpty())

        val candidates = Answer<List<EPSite>>()
        muller.startDiscoverGateways(object : EPMullerConfigurator.DiscoverGatewaysListener {
            override fun onSuccess(sites: List<EPSite>) { candidates.ok(sites) }
            override fun onError(epError: EPError) { candidates.fail(epError) }
        })
        val site = candidates.get().first()

        // A local function, so the same attach can be run twice against one site.
        fun attach() = Answer<Unit>().also { a ->
            muller.startDiscoverGateway(site.siteId, object : EPMullerConfigurator.DiscoverGatewayListener {
                override fun onSuccess() { a.ok(Unit) }
                override fun onError(epError: EPError) { a.fail(epError) }
            })
        }
        attach().get()
        // EPMullerConfigurator reports a repeated attach as ERROR_DISCOVER_FAILED, not with a
        // separate already-attached code.
        assertEquals(EPMullerConfigurator.ERROR_DISCOVER_FAILED, attach().error())

        val found = Answer<List<String>>()
        muller.startDiscoverDevices(site.siteId, 1, object : EPMullerConfigurator.DiscoverDevices {
            override fun onSuccess(devices: List<String>) { found.ok(devices) }
            override fun onError(epError: EPError) { found.fail(epError) }
        })
        val urls = found.get(15)
        assertTrue(urls.isNotEmpty())
        // Only the part from :// onward is checked, so any scheme passes.
        assertTrue(urls.all { "://${EPMullerConfigurator.GATEWAY_PREFIX}${site.siteId}/" in it })
    }

    @Test
    fun openDoorsAuthenticationUrlAndItsFailure() {
        fun url(redirect: String) = Answer<String>().also { a ->
            EPOpenDoorsConfigurator.createAuthenticationUrl(redirect, null, object : EPOpenDoorsConfigurator.AuthenticationUrlListener {
                override fun onAuthenticationUrlSuccess(authenticationUrl: String) { a.ok(authenticationUrl) }
                override fun onAuthenticationUrlFailed(error: EPError) { a.fail(error) }
            })
        }
        assertTrue(URLDecoder.decode(url("app://opendoors").get(), "UTF-8").contains("app://opendoors"))
        // An empty redirect must reach the failure callback; no particular error code is compared.
        url("").error()
    }

    @Test
    fun netatmoAuthenticationUrlFailureReachesTheListener() {
        // As with EPOpenDoorsConfigurator, an empty redirect must reach onError.
        netatmoUrl("").error()
    }

    @Test
    fun protectTokenIsKeptUntilClear() {
        val protect = LorvivikProtectConfigurator.getInstance()
        val done = Answer<EPError?>()
        // The completion gets null on success, so a null error is required before the token is
        // read.
        protect.authenticateForTokenWithCompletion { done.ok(it) }
        assertNull(done.get())
        assertTrue(!protect.getAccessToken().isNullOrEmpty())
        // clear drops the stored token, after which getAccessToken returns null.
        protect.clear()
        assertNull(protect.getAccessToken())
    }

    /** Sends one request and waits for its answer. */
    private fun answer(id: Int): String {
        // An id of -1 fails the test before anything is sent.
        assertNotEquals(-1, id)
        // request takes a success callback with the body and a failure callback whose second
        // argument is the error.
        return Answer<String>().also { a -> id.request({ a.ok(it) }, { _, e -> a.fail(e) }) }.get()
    }

    @Test
    fun configurationRequestsAreSentAndAnswered() {
        answer(EPMullerProtocolRequest.authenticateWithLogin("user", "secret"))
        answer(EPMullerProtocolRequest.startRefreshToken())
        answer(EPNetatmoProtocolRequest.startRefreshToken())

        // The OgcpCloudProtocolRequest calls below need a cloud id, taken from the first entry of
        // the instances list.
        val cloud = JSONArray(answer(OgcpCloudProtocolRequest.getListInstances())).getJSONObject(0).getString("cloudId")
        answer(OgcpCloudProtocolRequest.createOAuth2AuthorizationUrl(cloud, "app://ogcp", null))
        answer(OgcpCloudProtocolRequest.createOauthTokens(cloud, "user", "secret", "app"))
        answer(OgcpCloudProtocolRequest.refreshOAuth2Tokens(cloud))
        answer(OgcpCloudProtocolRequest.discoverSites(cloud))
        // Besides its own answer, the site discovery must also produce a
        // DiscoverSitesCompletedEvent in events that carries at least one site.
        assertTrue(await { events.filterIsInstance<OgcpEvent.DiscoverSitesCompletedEvent>().firstOrNull() }.sites.isNotEmpty())
        answer(OgcpCloudProtocolRequest.discoverSite(cloud, "site-1"))
        answer(OgcpCloudProtocolRequest.discoverDevice(cloud, "device1", "key"))
        answer(OgcpCloudProtocolRequest.pairDevice(cloud, "device1", "data"))

        answer(EPOpenDoorsProtocolRequest.startOpenDoorsDiscoverWithLogin("user", "secret", "app"))
        answer(EPOpenDoorsProtocolRequest.startOpenDoorsDiscoverGateway(true, false))
        answer(EPOpenDoorsProtocolRequest.startOpenDoorsDiscoverGatewayWithParams(true, false))
        // The gateway id for the device discovery below is OPENDOORS- followed by the setupOID
        // returned by the generic setup request.
        val openDoors = "OPENDOORS-" + JSONObject(answer(EPRequestBuilder.create().setUrl("setup").send())).getString("setupOID")
        answer(EPOpenDoorsProtocolRequest.startOpenDoorsDiscoverDevices(openDoors, true, true))
        answer(EPOpenDoorsProtocolRequest.startOpenDoorsDiscoverDevicesWithParams(openDoors, false, true))

        val gateway = "1234-5678-9012"
        // The RTD key request needs the device address returned for the same gateway.
        val address = JSONObject(answer(RtdProtocolRequest.getDeviceAddress(gateway))).getString("deviceAddress")
        answer(RtdProtocolRequest.discoverSensor(gateway))
        answer(RtdProtocolRequest.retrieveRtdKey(gateway, address))

        answer(EPLorvivikThermostatRequest.authenticateWithCredentials("user", "secret", ""))
        answer(EPLorvivikThermostatRequest.getAuthToken())
        answer(EPLorvivikThermostatRequest.refreshCurrentToken())
        // The thermostat gateway, device and webhook calls below all use the same gateway id, and
        // the webhook is registered before it is deleted.
        answer(EPLorvivikThermostatRequest.discoverGateways())
        answer(EPLorvivikThermostatRequest.discoverGateway("thermostat-0001"))
        answer(EPLorvivikThermostatRequest.discoverDevices("thermostat-0001"))
        answer(EPLorvivikThermostatRequest.registerWebhook("thermostat-0001", "t1"))
        answer(EPLorvivikThermostatRequest.deleteWebhook("thermostat-0001", "t1"))
    }
}
