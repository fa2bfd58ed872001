/*
 * Builds its rows when the view is made and on every setup trigger change, keeping a list of
 * trigger and device pairs aligned by index with the adapter's labels, so a tapped row maps
 * straight to its pair. Only triggers whose device the subclass accepts are listed. The listener
 * is registered with the view and removed with it.
 */
package com.lorvivik.connexoon.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.manager.ConditionGroupManager;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.manager.SetupTriggerManager;
import com.drarefen.epos.models.ConditionGroup;
import com.drarefen.epos.models.SetupTrigger;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.models.SmartAutomationItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules (setup triggers) whose condition watches a device of the subclass's kind. A row opens
 * its rule, add opens a new rule on the first such device.
 */
public abstract class ConnexoonSmartAutomationListFragment extends ConnexoonFragment implements SetupTriggerManager.Listener {

    private final int mTitleRes;
    /**
     * Row i of the adapter shows the label of the item at index i here.
     */
    private final List<SmartAutomationItem> mItems = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private TextView mEmpty;

    public ConnexoonSmartAutomationListFragment(int titleRes) {
        mTitleRes = titleRes;
    }

    protected abstract boolean isInstanceOf(Device device);

    protected abstract void onEditClicked(int itemPosition, SmartAutomationItem item);

    protected abstract void onAddClicked(Device device);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_smart_automation_list, container, false);
        view.findViewById(R.id.title_layout).setBackgroundColor(Connexoon.APP_COLOR);
        ((TextView) view.findViewById(R.id.txt_title)).setText(mTitleRes);
        view.findViewById(R.id.imgbtn_back).setOnClickListener(mBackClickListener);
        // Adds on the first matching device in the manager's order; with none, the tap does
        // nothing.
        view.findViewById(R.id.txt_add).setOnClickListener(v -> {
            for (Device device : DeviceManager.getInstance().getDevices()) {
                if (isInstanceOf(device)) {
                    onAddClicked(device);
                    return;
                }
            }
        });
        mEmpty = view.findViewById(R.id.txt_empty);
        ListView list = view.findViewById(R.id.list_automation);
        // The adapter holds only labels; the trigger and device stay in mItems.
        mAdapter = new ArrayAdapter<>(inflater.getContext(), R.layout.list_item_smart_automation, R.id.txt_rule_title);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, row, position, id) -> onEditClicked(position, mItems.get(position)));
        SetupTriggerManager.getInstance().registerListener(this);
        // Builds the rows once now; later changes come through the listener.
        onSetupTriggersChanged();
        return view;
    }

    @Override
    public void onDestroyView() {
        SetupTriggerManager.getInstance().unregisterListener(this);
        super.onDestroyView();
    }

    /**
     * Lists the triggers whose condition is on a device of this kind: the device of the condition
     * group's first condition, or the one that the app wrote in the trigger's metadata while its
     * condition group is not loaded yet.
     */
    @Override
    public void onSetupTriggersChanged() {
        // Both lists are cleared together to keep their indexes aligned.
        mItems.clear();
        mAdapter.clear();
        for (SetupTrigger trigger : SetupTriggerManager.getInstance().getTriggers()) {
            ConditionGroup group = ConditionGroupManager.getInstance().getConditionGroupById(trigger.getConditionGroupOID());
            // A loaded group whose condition list is empty also falls back to the metadata URL.
            String deviceUrl = group != null && !group.getConditions().isEmpty()
                    ? group.getConditions().get(0).getDeviceUrl() : trigger.getMetadata();
            Device device = DeviceManager.getInstance().getDeviceByUrl(deviceUrl);
            // Triggers with an unknown device, or one of another kind, are left out.
            if (device != null && isInstanceOf(device)) {
                mItems.add(new SmartAutomationItem(trigger, device));
                mAdapter.add(trigger.getLabel());
            }
        }
        // The empty text shows when no trigger matched.
        mEmpty.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
