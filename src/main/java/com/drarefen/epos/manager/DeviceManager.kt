/*
 * Holds the setup's devices in a copy-on-write list. The list is filled from a setup/devices array
 * and kept current from polled device events once initialize() subscribes to PollManager. Each
 * change to the list pushes the sorted enabled devices to UiClassManager and tells the
 * DeviceManagerListener set what changed. Alternative controllables are fetched on demand and go
 * to a separate listener set. clear() unsubscribes first, then drops the devices and both listener
 * sets.
 */
package com.drarefen.epos.manager

import com.drarefen.epos.EPOS
import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.device.Device
import com.drarefen.epos.events.Event
import com.drarefen.epos.extension.encodeUtf8
import com.drarefen.epos.extension.request
import com.drarefen.epos.listeners.AlternativeControllablesListener
import com.drarefen.epos.listeners.DeviceManagerListener
import com.drarefen.epos.listeners.EventListener
import com.drarefen.epos.models.AlternativeNode
import com.drarefen.epos.models.DeviceState
import com.drarefen.epos.models.EventPoll
import com.drarefen.epos.requests.EPRequestBuilder
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Holds the devices of the setup, built by EPOSAgent.deviceFactory, and keeps their states current
 * from the device events.
 */
class DeviceManager private constructor() : EPOSManager, EventListener {

    /**
     * Copy-on-write collections let callers read and listeners be notified while events change
     * them, since every iteration walks a snapshot.
     */
    private val _devices = CopyOnWriteArrayList<Device>()
    private val listeners = CopyOnWriteArraySet<DeviceManagerListener>()
    private val alternativeListeners = CopyOnWriteArraySet<AlternativeControllablesListener>()

    /**
     * Every device of the setup, enabled or not.
     */
    val allSetupDevices: List<Device>
        get() = _devices.toList()

    /**
     * The enabled devices of the setup.
     */
    val setupDevices: List<Device>
        get() = _devices.filter { it.isEnabled }

    /**
     * The enabled devices, in the order of EPOSAgent.deviceComparator.
     */
    val devices: List<Device>
        get() = setupDevices.sortedWith(EPOSAgent.deviceComparator)

    /**
     * Builds the devices of a `setup/devices` array and holds them in place of the old ones. A device
     * that the factory cannot build is left out.
     */
    fun setDevices(jsonDevices: JSONArray) {
        // Entries that are not JSON objects, or that the factory rejects, are dropped here.
        val built = (0 until jsonDevices.length()).mapNotNull { i -> jsonDevices.optJSONObject(i)?.let(::buildDevice) }
        // The old URLs are taken before the list is cleared, so new devices can be told apart.
        val known = _devices.map { it.deviceUrl }.toSet()
        _devices.clear()
        _devices.addAll(built)
        UiClassManager.getInstance().setDevices(devices)
        // Only devices absent before get onDeviceCreated; e.g. old a, b and new b, c gives one
        // call, for c, and none for b.
        built.filter { it.deviceUrl !in known }.forEach { device -> listeners.forEach { it.onDeviceCreated(device.deviceUrl) } }
    }

    /**
     * Any exception from the factory is logged with the device URL and turned into null, so one
     * bad device does not stop the others.
     */
    private fun buildDevice(json: JSONObject): Device? = try {
        EPOSAgent.deviceFactory.getDevice(json)
    } catch (e: Exception) {
        EPOS.log.w(TAG, "Device ${json.optString("deviceURL")} left out: ${e.message}")
        null
    }

    fun getDeviceByUrl(deviceUrl: String?): Device? = _devices.firstOrNull { it.deviceUrl == deviceUrl }

    /**
     * Marks the device as running (or no longer running) the execution.
     */
    fun setDevicesExecuting(deviceUrl: String, executing: Boolean, time: Long, execId: String, actionGroupOID: String?) {
        // Returns quietly for an unknown device and when the flag already matches, so listeners
        // hear only real changes.
        val device = getDeviceByUrl(deviceUrl) ?: return
        if (device.isExecuting == executing) return
        device.isExecuting = executing
        listeners.forEach { it.onDeviceUpdated(deviceUrl) }
    }

    fun registerListener(listener: DeviceManagerListener) {
        listeners.add(listener)
    }

    fun unregisterListener(listener: DeviceManagerListener) {
        listeners.remove(listener)
    }

    fun notifyDeviceEvent(deviceUrls: List<String>) = listeners.forEach { it.onDeviceEvent(deviceUrls) }

    /**
     * Listeners get the detailed callback first, then the generic device event with a one-item
     * list.
     */
    fun notifyDeviceStateChanged(deviceUrl: String, states: List<DeviceState>) {
        listeners.forEach { it.onDeviceStateChanged(deviceUrl, states) }
        notifyDeviceEvent(listOf(deviceUrl))
    }

    fun registerAlternativeControllablesListener(listener: AlternativeControllablesListener) {
        alternativeListeners.add(listener)
    }

    fun unregisterAlternativeControllablesListener(listener: AlternativeControllablesListener) {
        alternativeListeners.remove(listener)
    }

    /**
     * Asks the server for the other controllables of the device; the listeners get them.
     */
    fun requestAlternativeControllables(deviceUrl: String): Int = EPRequestBuilder.create()
        .setUrl("setup", "devices", deviceUrl.encodeUtf8(), "alternativeControllables").send()
        .request(success = { body ->
            val array = JSONArray(body)
            val names = (0 until array.length()).mapNotNull { array.optJSONObject(it)?.let(::AlternativeNode)?.controllableName }
            alternativeListeners.forEach { it.onAlternativeControllablesReceived(deviceUrl, names) }
        })

    override fun onEventReceived(event: Event) {}

    override fun onEventReceived(eventPoll: EventPoll) {
        val json = eventPoll.json
        val deviceUrl = json.optString("deviceURL")
        // Created and updated events refetch that one device, which replaces the held device at
        // the same index or is appended. The callback follows what was held when the reply came,
        // not the event name, so an update for an unknown URL reports onDeviceCreated.
        when (eventPoll.eventName) {
            "DeviceStateChangedEvent" -> {
                // States for a device not held here are ignored.
                val device = getDeviceByUrl(deviceUrl) ?: return
                // A missing deviceStates array counts as empty, so the device gets an empty list
                // of states.
                val array = json.optJSONArray("deviceStates") ?: JSONArray()
                val states = (0 until array.length()).mapNotNull { array.optJSONObject(it)?.let(::DeviceState) }
                device.updateStates(states)
                notifyDeviceStateChanged(deviceUrl, states)
            }
            "DeviceCreatedEvent", "DeviceUpdatedEvent" ->
                EPRequestBuilder.create().setUrl("setup", "devices", deviceUrl.encodeUtf8()).send().request(success = { body ->
                    val device = buildDevice(JSONObject(body)) ?: return@request
                    val index = _devices.indexOfFirst { it.deviceUrl == deviceUrl }
                    if (index >= 0) _devices[index] = device else _devices.add(device)
                    UiClassManager.getInstance().setDevices(devices)
                    listeners.forEach { if (index >= 0) it.onDeviceUpdated(deviceUrl) else it.onDeviceCreated(deviceUrl) }
                })
            "DeviceRemovedEvent" -> if (_devices.removeAll { it.deviceUrl == deviceUrl }) {
                // The UI list and the listeners are updated only when a device was actually
                // removed.
                UiClassManager.getInstance().setDevices(devices)
                listeners.forEach { it.onDeviceRemoved(deviceUrl) }
            }
            "DeviceAvailableEvent", "DeviceUnavailableEvent" -> getDeviceByUrl(deviceUrl)?.let { device ->
                device.isAvailable = eventPoll.eventName == "DeviceAvailableEvent"
                // Availability comes from the event name, and both events notify even if the flag
                // did not change.
                listeners.forEach { it.onDeviceUpdated(deviceUrl) }
            }
        }
    }

    override fun initialize() {
        PollManager.getInstance().registerEventListener(this)
    }

    /**
     * Unsubscribing first keeps new polled events from touching the list after it is emptied.
     */
    override fun clear() {
        PollManager.getInstance().unregisterEventListener(this)
        _devices.clear()
        listeners.clear()
        alternativeListeners.clear()
    }

    companion object {
        private const val TAG = "DeviceManager"
        private val instance = DeviceManager()

        @JvmStatic
        fun getInstance(): DeviceManager = instance
    }
}
