package com.lorvivik.drarefen;

import android.app.Activity;
import android.app.AlertDialog;

import com.drarefen.epos.manager.GatewayManager;
import com.lorvivik.connexoon.R;

/**
 * Knows whether the box is updating its firmware, during which the app does not create scenarios.
 */
public class BoxUpdateManager implements GatewayManager.Listener {

    private static final BoxUpdateManager instance = new BoxUpdateManager();

    private volatile boolean updating = false;

    /**
     * Listens to the gateway updates from the first call (again after each clear of GatewayManager).
     */
    public static BoxUpdateManager getInstance() {
        GatewayManager.getInstance().registerListener(instance);
        return instance;
    }

    /**
     * @return true while the box updates, when device control is blocked
     */
    public boolean blockDeviceControlOnly() {
        return updating;
    }

    public void showBoxBlockedDueToUpdateAlert(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.connexoon_box_update_in_progress)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public void onGatewayUpdateSuccess(String gatewayId) {
        updating = true;
    }

    @Override
    public void onGatewayUpdateCompleted(String gatewayId) {
        updating = false;
    }

    @Override
    public void onGatewayUpdateFailed(String failureType) {
        updating = false;
    }
}
