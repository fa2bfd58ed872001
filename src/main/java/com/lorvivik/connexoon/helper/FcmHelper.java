package com.lorvivik.connexoon.helper;

import com.drarefen.epos.manager.SetupTriggerManager;
import com.drarefen.epos.models.PushSubscribedDevice;
import com.drarefen.epos.models.SetupTrigger;

import java.util.ArrayList;
import java.util.List;

/**
 * Sorts out this phone's push subscriptions when several carry its UDID (an old one left from before
 * FCM, for instance): the last FCM subscription is kept, the others go, and the setup triggers that
 * notify one of those others are the ones to move to the kept subscription.
 */
public class FcmHelper {

    private static final FcmHelper instance = new FcmHelper();

    private List<PushSubscribedDevice> sameUuidDevices = new ArrayList<>();

    public static FcmHelper getInstance() {
        return instance;
    }

    /**
     * The subscriptions of the list that carry the UDID; the other questions are about these.
     */
    public List<PushSubscribedDevice> getSameUuidDevices(String udid, List<PushSubscribedDevice> devices) {
        sameUuidDevices = new ArrayList<>();
        if (udid != null && devices != null) {
            for (PushSubscribedDevice device : devices) {
                if (udid.equals(device.getUdid()))
                    sameUuidDevices.add(device);
            }
        }
        return new ArrayList<>(sameUuidDevices);
    }

    public boolean isAtleastOneFcmDevicePresent(List<PushSubscribedDevice> devices) {
        return getFcmDevice(devices) != null;
    }

    /**
     * The id of the subscription kept, null when this phone has no FCM one.
     */
    public String getKeptDeviceId() {
        PushSubscribedDevice kept = getFcmDevice(sameUuidDevices);
        return kept == null ? null : kept.getDeviceId();
    }

    /**
     * The last FCM subscription of the list, null when it has none.
     */
    private PushSubscribedDevice getFcmDevice(List<PushSubscribedDevice> devices) {
        PushSubscribedDevice fcm = null;
        for (PushSubscribedDevice device : devices) {
            if (device.getProvider().endsWith("FCM"))
                fcm = device;
        }
        return fcm;
    }

    /**
     * The ids of this phone's subscriptions other than the one kept (all of them without an FCM one).
     */
    public List<String> getDeviceIdsToRemove() {
        PushSubscribedDevice kept = getFcmDevice(sameUuidDevices);
        List<String> ids = new ArrayList<>();
        for (PushSubscribedDevice device : sameUuidDevices) {
            if (device != kept)
                ids.add(device.getDeviceId());
        }
        return ids;
    }

    /**
     * The setup triggers whose metadata names a subscription to remove (they notify it).
     */
    public List<SetupTrigger> getTriggersAffected() {
        List<SetupTrigger> affected = new ArrayList<>();
        List<String> ids = getDeviceIdsToRemove();
        for (SetupTrigger trigger : SetupTriggerManager.getInstance().getTriggers()) {
            for (String id : ids) {
                if (!id.isEmpty() && trigger.getMetadata().contains(id)) {
                    affected.add(trigger);
                    break;
                }
            }
        }
        return affected;
    }
}
