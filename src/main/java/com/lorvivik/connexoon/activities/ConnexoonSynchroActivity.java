/*
 * Lists the setup triggers that FcmHelper reports as affected and, on the button, points them at
 * the kept subscription, saves them through SetupTriggerManager, deletes the other subscriptions
 * and closes. The list read in onCreate is the one synchronise works on, so the triggers shown are
 * the triggers updated.
 */
package com.lorvivik.connexoon.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.drarefen.epos.manager.NotificationManager;
import com.drarefen.epos.manager.SetupTriggerManager;
import com.drarefen.epos.models.SetupTrigger;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.helper.FcmHelper;

import org.json.JSONException;

import java.util.List;

/**
 * Opened when this phone has several push subscriptions and setup triggers notify the old ones: lists
 * those triggers, and its button moves them to the kept subscription and deletes the old ones.
 */
public class ConnexoonSynchroActivity extends ConnexoonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_synchro);
        // The same list is captured by the click listener below, so a later change in FcmHelper
        // does not change what gets synchronised.
        final List<SetupTrigger> triggers = FcmHelper.getInstance().getTriggersAffected();
        StringBuilder text = new StringBuilder(getString(R.string.connexoon_synchro_text));
        for (SetupTrigger trigger : triggers)
            text.append("\n- ").append(trigger.getLabel());
        ((TextView) findViewById(R.id.txt_synchro)).setText(text);
        findViewById(R.id.btn_synchro).setOnClickListener(v -> synchronise(triggers));
    }

    private void synchronise(List<SetupTrigger> triggers) {
        String kept = FcmHelper.getInstance().getKeptDeviceId();
        List<String> removed = FcmHelper.getInstance().getDeviceIdsToRemove();
        for (SetupTrigger trigger : triggers) {
            String metadata = trigger.getMetadata();
            // Plain text replacement: every occurrence of each removed id in the metadata becomes
            // the kept id, so a metadata holding two removed ids ends up naming the kept id twice;
            // with no ids to remove the metadata stays unchanged.
            for (String id : removed)
                metadata = metadata.replace(id, kept);
            try {
                // A copy of the trigger with only its metadata replaced is saved; when building it
                // throws, that trigger is left as it was and the loop goes on.
                SetupTriggerManager.getInstance().updateSetupTrigger(new SetupTrigger(trigger.toJSONObject().put("metadata", metadata)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The subscriptions are deleted only after every trigger update has been started.
        for (String id : removed)
            NotificationManager.getInstance().deleteSubscribedDevice(id);
        finish();
    }
}
