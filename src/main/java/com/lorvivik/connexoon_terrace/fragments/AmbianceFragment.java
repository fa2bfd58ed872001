/*
 * Shows up to four terrace scenarios in fixed slots (0 left-top, 1 right-top, 2 left-bottom, 3
 * right-bottom) and routes taps on each slot. handleImages fills the parallel lists groups,
 * originalUri, mResourcesBitmap and the inherited mResources from the ambiance manager, with one
 * index per slot. The click, edit, delete and launch methods then read those lists by index, and
 * the base class callbacks that pass 1-based positions are converted with position - 1. A tap on
 * an empty slot opens the camera fragment to create a scenario. A deletion records the scenario id
 * and waits for an ambiance event from the manager before the progress dialog closes.
 */
package com.lorvivik.connexoon_terrace.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarefen.epos.manager.ActionGroupManager;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.models.ActionGroup;
import com.drarefen.epos.utils.StringUtils;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.config.ConfigManager;
import com.lorvivik.connexoon.device.helper.DeviceImageHelper;
import com.lorvivik.connexoon.device.helper.FragmentAnimationHelper;
import com.lorvivik.connexoon.fragments.ConnexoonAmbianceFragment;
import com.lorvivik.connexoon.parser.ActionGroupMetaDataParser;
import com.lorvivik.connexoon.utils.SortUtils;
import com.lorvivik.connexoon_terrace.R;
import com.lorvivik.connexoon_terrace.camera.modified.CameraFragmentModified;
import com.lorvivik.connexoon_terrace.manager.TerraceAmbianceManager;
import com.lorvivik.connexoon_terrace.model.TerraceAmbiance;
import com.lorvivik.drarefen.BoxUpdateManager;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AmbianceFragment extends ConnexoonAmbianceFragment implements TerraceAmbianceManager.TerraceAmbianceListener
{
    private String imei = null;
    private Dialog mDialog;
    /**
     * Id of the scenario whose deletion is pending; onAmbianceEvent clears it once the manager no
     * longer lists that scenario.
     */
    private String deleteScenarioOid = null;

    private ArrayList<Target> mTargets = new ArrayList<>(6);

    //original image uris, passed to the camera fragment
    private List<Uri> originalUri = new ArrayList<>(6);
    /**
     * Slot-indexed scenarios, resized to four entries by handleImages; an entry is null when the
     * slot holds no scenario.
     */
    private final List<ActionGroup> groups = new ArrayList<>(6);

    /**
     * Handler created with the fragment and bound to the looper of the thread that created it;
     * ambiance events are posted through it.
     */
    private Handler mHandler = new Handler();

    public static AmbianceFragment newInstance(final AmbianceFragmentListener clickListener)
    {
        AmbianceFragment fragment = new AmbianceFragment();
        fragment.setListener(clickListener);
        return fragment;
    }

    /**
     * Keeps the first four non-null groups that pass isForTerrace, in input order, and only then
     * sorts them by creation time, so later matching groups are dropped even if they are older. A
     * null input gives null, and no match gives an empty list.
     */
    public static List<ActionGroup> getGroup(final List<ActionGroup> actionGroups)
    {
        if (actionGroups == null)
        {
            return null;
        }
        List<ActionGroup> result = new ArrayList<>();
        int count = 0;

        for (ActionGroup group:actionGroups)
        {
            if (group != null)
            {
                if (isForTerrace(group))
                {
                    if (count < 4)
                    {
                        result.add(group);
                        count++;
                    }
                }
            }
        }
        if (result.size() > 1)
        {
            Collections.sort(result, new SortUtils.SortScenarioByCreationTime());
        }

        return result;
    }

    /**
     * Accepts a group only when its metadata marks it with the terrace type and ties it to the
     * configured user name. Version 2 metadata compares the type ignoring case and needs the
     * stored user id to equal the user name. Older metadata compares the type with case, needs a
     * phone id, and needs the group name to end in " - " plus the user name; for example, user
     * name u1 matches "Dinner - u1".
     */
    public static boolean isForTerrace(final ActionGroup actionGroup)
    {
        if (actionGroup == null)
        {
            return false;
        }
        boolean result = false;
        String metaData = actionGroup.getMetadata();

        String userName = ConfigManager.getInstance().getUserName();

        if (ActionGroupMetaDataParser.isMetaDataVersion2(metaData))
        {
            String userId = ActionGroupMetaDataParser.getUserIdMetaData(metaData);
            String type = ActionGroupMetaDataParser.getConnexoonTypeFromMetaData(metaData);
            result = !StringUtils.isEmpty(metaData) && "ConnexoonT".equalsIgnoreCase(type) && !StringUtils.isEmpty(userName) && !StringUtils.isEmpty(userId) && userName.equals(userId);
        }
        else
        {
            String connexoonType  = ActionGroupMetaDataParser.getConnexoonTypeFromMetaData(metaData);
            String scenarioImei = ActionGroupMetaDataParser.getPhoneId(metaData);
            result = connexoonType != null && connexoonType.equals("ConnexoonT") && scenarioImei != null && actionGroup.getActionGroupName().endsWith(" - " + userName);
        }
        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The listener is registered after the base setup and is removed again in onDestroyView,
        // so each created view registers exactly once.
        activateLongPress();
        TerraceAmbianceManager.getInstance().registerListener(this);
    }

    @Override
    public void onResume()
    {
        // Cleared before the base class resume runs.
        TerraceAmbianceManager.isPopping = false;

        super.onResume();
    }

    @Override
    public void onDestroyView()
    {
        // Registered again by onActivityCreated when the view is made again.
        TerraceAmbianceManager.getInstance().unregisterListener(this);
        super.onDestroyView();
    }

    @Override
    protected void onLeftTopClicked()
    {
        // A slot is empty when it has neither an icon resource (-1) nor a bitmap. Only then does a
        // tap start scenario creation, and only if the box-update block and checkValidity allow
        // it; a filled slot keeps the base class behaviour.
        if (isEmpty(0))
        {
            if (BoxUpdateManager.getInstance().blockDeviceControlOnly())
            {
                BoxUpdateManager.getInstance().showBoxBlockedDueToUpdateAlert(getActivity());
                return;
            }
            if (!checkValidity(0))
            {
                return;
            }

            replaceFragment(0);
        }
        else
        {
            super.onLeftTopClicked();
        }
    }

    @Override
    protected void onRightTopClicked()
    {
        // Same create-or-delegate flow as onLeftTopClicked, for slot 1.
        if (isEmpty(1))
        {
            if (BoxUpdateManager.getInstance().blockDeviceControlOnly())
            {
                BoxUpdateManager.getInstance().showBoxBlockedDueToUpdateAlert(getActivity());
                return;
            }
            if (!checkValidity(1))
            {
                return;
            }
            replaceFragment(1);
        }
        else
        {
            super.onRightTopClicked();
        }
    }

    @Override
    protected void onLeftBottomClicked()
    {
        // Same flow for slot 2.
        if (isEmpty(2))
        {
            if (BoxUpdateManager.getInstance().blockDeviceControlOnly())
            {
                BoxUpdateManager.getInstance().showBoxBlockedDueToUpdateAlert(getActivity());
                return;
            }
            if (!checkValidity(2))
            {
                return;
            }

            replaceFragment(2);
        }
        else
        {
            super.onLeftBottomClicked();
        }
    }

    @Override
    protected void onRightBottomClicked()
    {
        // Same flow for slot 3.
        if (isEmpty(3))
        {
            if (BoxUpdateManager.getInstance().blockDeviceControlOnly())
            {
                BoxUpdateManager.getInstance().showBoxBlockedDueToUpdateAlert(getActivity());
                return;
            }
            if (!checkValidity(3))
            {
                return;
            }

            replaceFragment(3);
        }
        else
        {
            super.onRightBottomClicked();
        }
    }

    /**
     * A slot holding a bitmap was made from a picture, so editing reopens the camera fragment with
     * that picture. A slot with an icon resource goes to scenario editing instead, and a slot
     * without a scenario does nothing.
     */
    @Override
    protected void onEditLeftTopClicked()
    {
        // Either we can edit spinkit
        if (checkIfImage(0))
        {
            openCameraFragWithImage(0);
        }
        // Either edit actiongroup
        else
        {
            if (groups.get(0) != null)
            {
                openScenarioEditDirectly(0);
            }
        }
    }

    @Override
    protected void onEditRightTopClicked()
    {
        if (checkIfImage(1))
        {
            openCameraFragWithImage(1);
        }
        else
        {
            if (groups.get(1) != null)
            {
                openScenarioEditDirectly(1);
            }
        }
    }

    @Override
    protected void onEditLeftBottomClicked()
    {
        if (checkIfImage(2))
        {
            openCameraFragWithImage(2);
        }
        else
        {
            if (groups.get(2) != null)
            {
                openScenarioEditDirectly(2);
            }
        }
    }

    @Override
    protected void onEditRightBottomClicked()
    {
        if (checkIfImage(3))
        {
            openCameraFragWithImage(3);
        }
        else
        {
            if (groups.get(3) != null)
            {
                openScenarioEditDirectly(3);
            }
        }
    }

    @Override
    protected void startActionGroupWithTrigger(int position,ImageView iv_status, ImageView trigger)
    {
        // position is 1-based, so the slot index is position - 1. Nothing runs while delete mode
        // is on or when the slot has no scenario. The listener is told of the selection before the
        // scenario is scheduled through ActionGroupManager and its metadata is parsed.
        if(groups!=null && groups.get(position-1) != null && !deleteMode)
        {
            animate(iv_status);
            animate(trigger);

            notifyOnScenarioSelected(groups.get(position-1).getActionGroupOID());
            ActionGroupManager.getInstance().startScheduleActionGroup(groups.get(position-1).getActionGroupOID(), 0);
            ActionGroupMetaDataParser.getInstance().parse(groups.get(position-1).getMetadata());
        }

    }

    @Override
    public void setImageForWidget()
    {
        // Four -1 entries mark every slot as having no icon resource, and handleImages then
        // overwrites the slots that have one. When the manager is not initialised, groups,
        // originalUri and mResourcesBitmap keep their earlier contents.
        mResources.clear();
        mResources.add(-1);
        mResources.add(-1);
        mResources.add(-1);
        mResources.add(-1);
        if (TerraceAmbianceManager.getInstance().isInitialised())
        {
            handleImages();
        }
    }


    @Override
    protected String isScenarioPresent(int position)
    {
        String oid = null;
        if (groups != null)
        {
            // position is 1-based; a position beyond the list, or an empty slot, yields null.
            if (position - 1 < groups.size() && groups.get(position - 1) != null)
            {
                oid = groups.get(position - 1).getActionGroupOID();
            }
        }
        return oid;
    }

    @Override
    protected void onDeleteClicked(int position) {
        // Converts the base class's 1-based position to the 0-based slot index that deleteScenario
        // expects.
        deleteScenario(position - 1);
    }


    /**
     * Takes a 1-based position: values 1 to 4 reset the matching corner view, and any other value
     * only resets the background.
     */
    private void removeImage(int position)
    {
        switch (position)
        {
            case 1:
                resetImage(mLeftTop);
                break;
            case 2:
                resetImage(mRightTop);
                break;
            case 3:
                resetImage(mLeftBot);
                break;
            case 4:
                resetImage(mRightBot);
                break;
            default:
                break;
        }
        resetBackGround(position);
    }

    /**
     * Rebuilds the slot lists from the manager's ambiances, with the nth ambiance filling slot n.
     * An ambiance with an icon resource sets mResources. Otherwise its URI is kept for the camera
     * fragment, and the slot shows either the unknown-device drawable (when there is no URI) or
     * the cropped bitmap.
     */
    private void handleImages()
    {
        imei = Connexoon.getImei();

        // Each list is reset to four nulls so that set() by slot index works and slots with no
        // ambiance stay null.
        groups.clear();
        groups.add(null);
        groups.add(null);
        groups.add(null);
        groups.add(null);

        originalUri.clear();
        originalUri.add(null);
        originalUri.add(null);
        originalUri.add(null);
        originalUri.add(null);

        mResourcesBitmap.clear();
        mResourcesBitmap.add(null);
        mResourcesBitmap.add(null);
        mResourcesBitmap.add(null);
        mResourcesBitmap.add(null);

        int count = 0;
        for (TerraceAmbiance ambiance : TerraceAmbianceManager.getInstance().getAllAmbiances())
        {
            groups.set(count, ActionGroupManager.getInstance().getActionGroupById(ambiance.getActionGroupOID()));

            if (ambiance.getIconRes() != -1)
            {
                mResources.set(count, ambiance.getIconRes());
            }
            else
            {
                originalUri.set(count, ambiance.getUri());
                if (ambiance.getUri() == null)
                {
                    mResourcesBitmap.set(count, DeviceImageHelper.getBitmap(R.drawable.device_unknown));
                }
                else
                {
                    ambiance.refreshCropped(count);
                    mResourcesBitmap.set(count, ambiance.getCroppedBitmap());
                }
            }

            count++;
        }
    }

    /**
     * Starts the camera fragment for the clicked spinkit.
     *
     * @param position clicked spinkit
     */
    private void replaceFragment(final int position)
    {
        // Opens the camera fragment to create a new scenario in the given 0-based slot.
        CameraFragmentModified cameraFrag = new CameraFragmentModified();
        cameraFrag.setValues(position, 1);
        replaceFragment(cameraFrag, true, FragmentAnimationHelper.FragmentAnimation.UPDOWN_LEFTRIGHT);
    }

    private boolean deleteScenario(int position)
    {
        // Takes a 0-based slot. On success, the group id is kept in deleteScenarioOid, deletion is
        // requested, a progress dialog is shown, and the slot image is cleared at once
        // (removeImage wants position + 1). Returns false for an out-of-range or empty slot.
        if (groups != null)
        {
            if (groups.size() > position)
            {
                ActionGroup group = groups.get(position);
                if (group == null)
                {
                    return false;
                }

                deleteScenarioOid = group.getActionGroupOID();
                ActionGroupManager.getInstance().deleteActionGroup(group.getActionGroupOID());
                mDialog = showProgress(getActivity());
                mDialog.show();
                removeImage(position + 1);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAmbianceEvent(final int position, final boolean refreshAll)
    {
        // Posted to mHandler so that views and the dialog are touched on the handler's thread.
        // Nothing happens while the pending scenario is still listed. Once it is gone, the delete
        // buttons are hidden, the slots are cleared, the images are redrawn, the progress dialog
        // is closed and the pending id is dropped.
        mHandler.post(new Runnable(){
            @Override
            public void run()
            {
                if (!TerraceAmbianceManager.getInstance().isPresentInAmbiances(deleteScenarioOid))
                {
                    hideAllDelete();
                    // Without refreshAll only slot position is cleared. With refreshAll, position
                    // and every later slot are cleared, e.g. position 1 clears slots 1 to 3
                    // (positions 2 to 4).
                    for (int i = 0; i < 4; i++)
                    {
                        if (!refreshAll && i == position)
                        {
                            removeImage(i + 1);
                        }
                        else if (refreshAll && i >= position)
                        {
                            removeImage(i + 1);
                        }
                    }
                    refreshOnlyImages();
                    if (mDialog != null && mDialog.isShowing())
                    {
                        mDialog.dismiss();
                    }
                    deleteScenarioOid = null;
                }
            }});
    }

    /**
     * Returns if the image for the spinkit is a drawable or a bitmap.
     * if the bitmap is not null, it's a bitmap
     *
     * @param position image position
     * @return true : Bitmap, false : resID
     */
    private boolean checkIfImage(int position)
    {
        return mResourcesBitmap.get(position) != null;
    }

    private void openCameraFragWithImage(final int position)
    {
        CameraFragmentModified cameraFrag = new CameraFragmentModified();
        // Passes the picture's original URI, not the cropped bitmap shown in the slot.
        cameraFrag.setValues(originalUri.get(position), position, 1);
        replaceFragment(cameraFrag, true, FragmentAnimationHelper.FragmentAnimation.UPDOWN_LEFTRIGHT);
    }

    private void openScenarioEditDirectly(int position)
    {
        // Every caller first checks that the slot has a group, so ag is not null here. The image
        // preset position read from its metadata is passed to the camera fragment together with
        // the slot index.
        ActionGroup ag = groups.get(position);
        int presetPosition = ActionGroupMetaDataParser.getImagePresetPosition(ag.getMetadata());
        replaceFragment(CameraFragmentModified.newInstance(position, presetPosition, 1), true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT);
    }

    private boolean isEmpty(int position)
    {
        return (mResources.get(position) == -1 && mResourcesBitmap.get(position) == null);
    }

    /**
     * Checks if limit is reached, and if devices are available
     *
     * @param position position on the spinkit
     * @return true if conditions are good
     */
    private boolean checkValidity(int position)
    {
        // The dialog appears only when the limit is reached; when no device is known, false is
        // returned without any message.
        if (isLimitReached())
        {
            showMaxReachedDialog();
            return false;
        }

        boolean isEmpty = DeviceManager.getInstance().getDevices() == null
                || DeviceManager.getInstance().getDevices().size() == 0;

        return !isEmpty;
    }

    /**
     * Convenience method for transforming dp into px
     *
     * @param pixels spacing in dp
     *
     * @return spacing in px
     */
    public int dpToPx(final int pixels)
    {
        // Scales by the horizontal dpi over DENSITY_DEFAULT (160) and rounds to the nearest pixel;
        // for example, 10 dp at an xdpi of 320 gives 10 × 2 = 20 px.
        DisplayMetrics metrics = Connexoon.CONTEXT.getResources().getDisplayMetrics();
        float dpi = metrics.xdpi;
        float px = pixels * (dpi / DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(px);
    }

    private boolean isLimitReached()
    {
        List<ActionGroup> actionGroups = ActionGroupManager.getInstance().getActionGroups();
        // True only when exactly 40 groups are listed; a null list counts as not reached.
        return actionGroups != null && actionGroups.size() == 40;
    }

    /**
     * Shows a dialog saying the maximum number of scenarios has been reached.
     */
    protected void showMaxReachedDialog()
    {
        // Built without a title and over a transparent window background, so only the one-button
        // layout shows; its button just closes the dialog.
        final Dialog dialogRegister = new Dialog(getActivity());
        dialogRegister.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRegister.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogRegister.setContentView(R.layout.dialog_onebutton);

        TextView text = dialogRegister.findViewById(R.id.txt_dialog_device);
        Button button = dialogRegister.findViewById(R.id.button_register);

        text.setText(R.string.tahoma_view_scenario_scenario_js_maxnowarning);

        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialogRegister.dismiss();
            }
        });
        dialogRegister.show();
    }
}
