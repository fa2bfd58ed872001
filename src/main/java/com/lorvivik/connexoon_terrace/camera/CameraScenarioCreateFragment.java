package com.lorvivik.connexoon_terrace.camera;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.extension.IntExtensionKt;
import com.drarefen.epos.listeners.ActionGroupManagerListener;
import com.drarefen.epos.manager.ActionGroupManager;
import com.drarefen.epos.models.Action;
import com.drarefen.epos.models.ActionGroup;
import com.drarefen.epos.models.EPError;
import com.drarefen.epos.requests.EPRequest;
import com.drarefen.epos.utils.FileUtils;
import com.drarefen.epos.utils.JSONUtils;
import com.drarefen.epos.utils.StringUtils;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.adapters.IfThenDeviceAdapter;
import com.lorvivik.connexoon.config.ConfigManager;
import com.lorvivik.connexoon.device.helper.DeviceImageHelper;
import com.lorvivik.connexoon.device.interfaces.CDevice;
import com.lorvivik.connexoon.fragments.ConnexoonScenarioFragment;
import com.lorvivik.connexoon.manager.LocalDeviceManager;
import com.lorvivik.connexoon.parser.ActionGroupMetaDataParser;
import com.lorvivik.connexoon.sendable.IMetaData;
import com.lorvivik.connexoon.utils.AnimationUtils;
import com.lorvivik.connexoon.utils.TextValidator;
import com.lorvivik.connexoon_terrace.ConnexoonT;
import com.lorvivik.connexoon_terrace.R;
import com.lorvivik.connexoon_terrace.fragments.AmbianceFragment;
import com.lorvivik.connexoon_terrace.manager.TerraceAmbianceManager;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kotlin.Unit;

public class CameraScenarioCreateFragment
        extends ConnexoonScenarioFragment
        implements IMetaData, AdapterView.OnItemClickListener,
                   View.OnClickListener, ActionGroupManagerListener
{
    public static final String TAG = "CameraScenarioCreateFragment";

    /**
     * The scenario name input.
     */
    private TextView               mInput;

    /**
     * The valid button.
     */
    private TextView               mOk;

    /**
     * The connexoon devices list.
     */
    private ListView               mList;

    /**
     * Loaded once, at class initialisation, with the application context, and shared by every
     * instance.
     */
    private static final Animation animScale   = AnimationUtils.loadAnimation(Connexoon.CONTEXT,
            R.anim.anim_scale_ifthen);

    /**
     * Adapter for the list.
     */
    private IfThenDeviceAdapter    mAdapter;

    /**
     * The progress bar.
     */
    private ProgressBar            mProgress;

    /**
     * Image preview corresponding to the bitmap for the selected tile.
     */
    private ImageView              mImage;

    /**
     * Thumbnail of the tile selected to create the scenario.
     */
    private Bitmap                 mBitmap     = null;

    /**
     * Selected list with action the action group will contain.
     */
    private ArrayList<Action>      mSelectedList = new ArrayList<Action>();

    /**
     * Flag to know whether the chosen picture is an icon or not.
     */
    private boolean                isIcon      = false;

    /**
     * The action group we create or edit.
     */
    private ActionGroup            mActionGroup = null;

    /**
     * The uri corresponding to the picture chosen for the new scenario.
     */
    private Uri                    uri         = null;

    /**
     * The position of the device which will be associated with the ActionGroup.
     */
    private int                    mPosition   = -1;

    /**
     * The position of the picture in the proposed list.
     */
    private int                    mBitmapPosition = -1;

    /**
     * The position in the back stack of the transaction to pop at the end of the scenario creation
     * operation.
     */
    private int                    mStep       = -1;

    /**
     * A random name generated when the picture is synchronised.
     */
    private String                 fileName    = "";

    /**
     * The current time we associate with the scenario creation operation, it will be set at the
     * beginning of the process and base for picture file name allocation.
     */
    private long                   time        = -1;

    /**
     * Handler to trigger the update of the states for the LOCAL Connexoon devices once created.
     */
    private Handler                mHandler    = new Handler();

    /**
     * A dialog to look busy whenever the app is communicating with the Connexoon.
     */
    private Dialog                 progressDialog;

    /**
     * A sort of identifier for the newly allocated action group, enables us to track it among
     * all the others after having created.
     */
    private String                 oldMetaData = null;

    /**
     * The ids of the action groups reported as created while this fragment is listening.
     */
    List<String>                   newCreatedActionGroups = new ArrayList<String>();

    /**
     * The ids of the action groups reported as updated while this fragment is listening.
     */
    List<String>                   updateActionGroups = new ArrayList<String>();

    /**
     * Returns a new instance of the scenario fragment creation with a given icon as preset.
     *
     * @param bitmapPosition
     *            position of the preset to load
     * @param listPosition
     *            position of the associated device in the list
     *
     * @return The new fragment
     */
    public static CameraScenarioCreateFragment newInstance(int bitmapPosition, int listPosition,
                                                           int step)
    {
        CameraScenarioCreateFragment fragment = new CameraScenarioCreateFragment();
        fragment.setValue(bitmapPosition, listPosition, step);
        return fragment;
    }

    /**
     * Sets the value of the item the scenario will be associated with and load a default icon as
     * preset for the scenario.
     *
     * @param bitmapPosition
     *            position of the preset to load
     * @param listPosition
     *            the position of the associated device in the list
     */
    public void setValue(int bitmapPosition, int listPosition, int step)
    {
        mBitmapPosition = bitmapPosition;
        mPosition = listPosition;
        mStep = step;

        // Fetching the corresponding bitmap
        mBitmap = DeviceImageHelper.getBitmap(ConnexoonT.ScenarioDefaultIconsRes
                .get(bitmapPosition));
        isIcon = true;

        // This decides create versus edit before any view exists. onActivityCreated later reads
        // mActionGroup to prefill the name.
        checkForActionGroup();
    }

    /**
     * Returns a new instance of the item creation fragment with a value.
     *
     * @param uri
     *            the value
     * @param listPosition
     *            the position of the associated device in the list
     *
     * @return the instance
     */
    public static CameraScenarioCreateFragment newInstance(Uri uri, int listPosition, int step)
    {
        CameraScenarioCreateFragment fragment = new CameraScenarioCreateFragment();
        fragment.setValue(uri, listPosition, step);
        return fragment;
    }

    /**
     * Sets the value.
     *
     * @param uri
     *            the value
     * @param listPosition
     *            the position of the associated device in the list
     */
    public void setValue(Uri uri, int listPosition, int step)
    {
        // -1 marks a user-provided picture. synchBitmap only saves a file when this is -1, because
        // presets already exist as app resources.
        mBitmapPosition = -1;
        mPosition = listPosition;
        mBitmap = null;
        mStep = step;

        this.uri = uri;
        isIcon = false;

        // Same create-or-edit lookup as for a preset icon. The result depends only on mPosition.
        checkForActionGroup();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_camera_scenario_create, container, false);
        mOk = rootView.findViewById(R.id.txt_ok);
        mInput = rootView.findViewById(R.id.input);
        mImage = rootView.findViewById(R.id.img_scenario);
        mList = rootView.findViewById(R.id.list);
        mProgress = rootView.findViewById(R.id.progress);
        rootView.findViewById(R.id.imgbtn_back).setOnClickListener(mBackClickListener);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // A preset bitmap takes priority. Otherwise Picasso loads the URI, showing the launcher
        // icon while loading and a warning icon on failure. The tag lets these requests be paused
        // or cancelled as a group.
        if (mBitmap != null)
            mImage.setImageBitmap(mBitmap);
        else if (uri != null)
        {
            Picasso.get()
                    .load(uri)
                    .placeholder(R.drawable.ic_launcher)
                    .error(R.drawable.ic_warning)
                    .fit()
                    .centerCrop()
                    .tag(Connexoon.CONTEXT)
                    .into(mImage);
        }

        mOk.setOnClickListener(this);
        // Only preset icons get the blue background. User pictures are center-cropped to fill the
        // view.
        if (isIcon)
            mImage.setBackgroundColor(getResources().getColor(R.color.lorvivik_blue));
        String name;

        // We check whether we create or edit.
        if (mActionGroup != null)
        {
            mSelectedList.clear();
            name = mActionGroup.getActionGroupName();
            // A name stored in the metadata wins over the group name. The group name is saved with
            // the app name added (see createActionGroup).
            if (!StringUtils.isEmpty(mActionGroup.getMetadata()))
            {
                String metaDataName = ActionGroupMetaDataParser.getNameFromMeta(
                        mActionGroup.getMetadata());
                if (!StringUtils.isEmpty(metaDataName))
                    name = metaDataName;
            }
            mInput.setText(name);
            // In edit mode the list takes taps at once instead of after the delayed refresh.
            mList.setOnItemClickListener(this);
        }

        handleOkButton();
        // The adapter shares mSelectedList, so later additions show up after notifyDataSetChanged.
        mAdapter = new IfThenDeviceAdapter(mSelectedList, R.drawable.sl_icon_pix_green, -1);
        mList.setAdapter(mAdapter);
        mInput.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                handleOkButton();
            }
        });
        mInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus)
                    hideKeyboard(v);
            }
        });
        doRefreshStates();
    }

    /**
     * Shows the progress and, after a delay, fills the selected list with the current actions of
     * the local devices (see #createDefaultTriggers).
     */
    private void doRefreshStates()
    {
        List<Device> devices = LocalDeviceManager.getDevices(false, false);
        // With no local devices, no progress is shown and no default actions are added.
        if (devices == null || devices.size() == 0)
        {
            return;
        }

        mProgress.setVisibility(View.VISIBLE);

        // The list is filled 6000 ms later. Until then, in create mode, the list ignores taps and
        // OK stays disabled.
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // If the fragment is no longer visible, the whole refresh is skipped and never
                // retried, and the progress bar is not hidden.
                if (!isVisible())
                    return;

                if (mProgress != null)
                    mProgress.setVisibility(View.GONE);

                createDefaultTriggers();
                if ( mAdapter != null)
                    mAdapter.notifyDataSetChanged();

                if (mList != null)
                {
                    mList.setOnItemClickListener(CameraScenarioCreateFragment.this);
                }

                handleOkButton();
            }
        }, 6000);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txt_ok)
        {
            // The name is checked again here even though handleOkButton already gates the button.
            if (!TextValidator.isValidString(mInput.getText().toString()))
                return;

            if (mActionGroup == null)
            {
                // We don't allow more than 40 ActionGroups to be created on the Connexoon.
                if (isLimitReached())
                {
                    showMaxReachedDialog();
                    return;
                }

                createActionGroup();
            }
            else
                updateActionGroup();
        }
    }

    /**
     * Checks whether the circumstances allow us to proceed with the ActionGroup creation. The goal
     * here is to indicate to the user why we cannot take into account a new scenario at this very
     * moment.
     *
     * @return true if the limit of 40 ActionGroups is reached
     */
    private boolean isLimitReached()
    {
        List<ActionGroup> actionGroups = ActionGroupManager.getInstance().getActionGroups();
        // This returns true when the manager reports 40 groups or more. A null list counts as
        // under the limit.
        if (actionGroups == null || actionGroups.size() < 40)
            return false;
        return true;
    }

    /**
     * Implementation of the max. reached feedback.
     */
    protected void showMaxReachedDialog()
    {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_onebutton);

        TextView text = dialog.findViewById(R.id.txt_dialog_device);
        Button button = dialog.findViewById(R.id.button_register);
        text.setText(R.string.tahoma_view_scenario_scenario_js_maxnowarning);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Device device = mAdapter.getItem(position);
        if (device  == null) return;

        // This assumes every adapter item also implements CDevice. Any other device type throws
        // ClassCastException here.
        CDevice cDevice = (CDevice)device;

        if (mSelectedList == null)
        {
            mSelectedList = new ArrayList<Action>();
            Action newAction = cDevice.getCurrentAction();
            if (newAction != null)
                mSelectedList.add(newAction);
        }

        List<Action> newList = new ArrayList<Action>();
        boolean isInList = false;

        // This toggles the tapped device. If it already has an action in the list, that action is
        // dropped. Otherwise its current action is appended. Null entries are dropped while
        // copying.
        for (Action act : mSelectedList)
        {
            if (act == null) continue;
            if (device.getDeviceUrl().equals(act.getDeviceUrl()))
            {
                isInList = true;
                continue;
            }
            newList.add(act);
        }
        if (!isInList) newList.add(cDevice.getCurrentAction());

        // The adapter was built on this same list object, so it is changed in place rather than
        // replaced. Assigning a new list would leave the adapter showing the old one.
        mSelectedList.clear();
        mSelectedList.addAll(newList);
        mAdapter.notifyDataSetChanged();
        handleOkButton();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregistering here stops the manager from calling back into a destroyed fragment when no
        // matching event ever arrived; the dialog that waited for it goes with the fragment.
        ActionGroupManager.getInstance().unregisterListener(this);
        newCreatedActionGroups.clear();
        updateActionGroups.clear();
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Iterates over the ActionGroups on Connexoon, retrieves the one which has previously been
     * created if any fitting the device of which position in list is {@link #mPosition}.
     */
    protected void getSelectedDevice()
    {
        List<ActionGroup> actionGroups = ActionGroupManager.getInstance().getActionGroups();
        String name;
        String[] splits;

        if (actionGroups == null)
            return;

        for (ActionGroup actionGroup : actionGroups)
        {
            name = actionGroup.getActionGroupName();
            if (!name.contains(Connexoon.SCENARIO_TAG)) continue;
            splits = name.split(",");
            if (splits.length == 1) break;
            if (splits[1].contains(mPosition + ""))
            {
                mActionGroup = new ActionGroup.Builder(actionGroup)
                        .metadata("{ Light : on ," + "WeatherAlert : off }").build();
                break;
            }
        }

        if (mActionGroup != null)
        {
            mSelectedList.addAll(mActionGroup.getActions());
            parseMetaData(mActionGroup.getMetadata());
        }
    }

    // We are constructing the metadata associated with the ActionGroup which will be created.
    // We store the general information about the device, the scenario name, the picture and the
    // timestamp of the whole operation.
    @Override
    protected String getMetaData()
    {
        String metaData =  "{" + JSONUtils.formatParam("connexoonType",
                ConnexoonT.TAG, true);
        metaData += JSONUtils.formatParam("userId",
                ConfigManager.getInstance().getUserName(), true);
        metaData += JSONUtils.formatParam("metaDataVersion",
                Integer.valueOf(2), true);
        metaData += JSONUtils.formatParam("deviceType",
                "Android", true);

        // The scenario name.
        metaData += JSONUtils.formatParam("name",
                mInput.getText().toString(), true);

        // Then we handle the case of an icon preset or a user-provided URI.
        if (uri != null)
            metaData += JSONUtils.formatParam("uri", uri.toString(), true);
        else
        {
            metaData += JSONUtils.formatParam("imagePreset", isIcon, true);
            metaData += JSONUtils.formatParam("imagePresetPosition", Integer.valueOf(mBitmapPosition), true);
        }

        // The timestamp.
        metaData += JSONUtils.formatParam("When", Long.valueOf(time), false);
        metaData += "}";
        return metaData;
    }

    /**
     * Looks up the existing ActionGroup at {@link #mPosition}, if any, and reads its timestamp.
     */
    private void checkForActionGroup()
    {
        mActionGroup = null;
        List<ActionGroup> group = AmbianceFragment.getGroup(
                ActionGroupManager.getInstance().getActionGroups());
        // mPosition must not be negative: -1 passes the size check and get(-1) throws. A position
        // past the end leaves the group null, which means create mode.
        if (group != null && group.size() > mPosition)
            mActionGroup = group.get(mPosition);

        if (mActionGroup == null) return;

        // In edit mode the original timestamp is kept. updateActionGroup never resets time, so an
        // edited scenario keeps the same picture file name and the same "When" value.
        time = ActionGroupMetaDataParser.getWhenFromMetaData(mActionGroup.getMetadata());
    }

    /**
     * Loop used to extract states from the Devices. Once created the ItemAdapter can create default
     * Actions Triggers thanks to this info.
     */
    private void createDefaultTriggers()
    {
        List<Device> devices = LocalDeviceManager.getDevices(false, false);
        if (devices == null)
            return;

        if (mSelectedList == null)
            mSelectedList = new ArrayList<Action>();

        Action action;
        CDevice cDevice;
        for (Device device : devices)
        {
            // Every local device is assumed to implement CDevice. Actions are appended to the
            // existing list, and devices without a current action add nothing.
            cDevice = (CDevice)device;
            action = cDevice.getCurrentAction();
            if (action != null)
                mSelectedList.add(action);
        }
    }

    private void createActionGroup()
    {
        if (mInput.getText() == null)
            return;

        // The dialog stays up until exit() dismisses it after the matching event arrives, or until
        // the request fails or the fragment is destroyed.
        progressDialog = showProgress(getActivity());
        progressDialog.show();

        ActionGroup.Builder builder = new ActionGroup.Builder();
        builder.name(Connexoon.getScenarioNameWithAppName(mInput.getText().toString()));
        builder.setActions(mAdapter.getActions());
        // The time is set before synchBitmap and getMetaData because both read it: the picture is
        // saved as "<time>.jpg" and the same value goes into the "When" field.
        time = Calendar.getInstance().getTimeInMillis();
        synchBitmap();
        builder.metadata(getMetaData());
        // This must equal the string passed to the builder just above. Both calls read the same
        // time, URI and name input, so they match unless the input changes between the two calls.
        oldMetaData = getMetaData();

        // The listener is registered just before the request, so the created and updated ids
        // reported for it are collected. They pile up until exit() or onDestroy clears them.
        ActionGroupManager.getInstance().registerListener(this);
        IntExtensionKt.request(ActionGroupManager.getInstance().createActionGroup(builder.build()),
                content -> Unit.INSTANCE, this::onRequestFailed);
    }

    /**
     * Handles the lit Ok button to change dynamically its appearance in removing or adding a
     * ScaleAnimation.
     */
    private void handleOkButton()
    {
        // OK is enabled only with at least one selected action and a valid name. The early returns
        // keep each keystroke from replaying the animation.
        if (mSelectedList == null || mSelectedList.size() == 0
                || !TextValidator.isValidString(mInput.getText().toString()))
        {
            if (!mOk.isEnabled())
                return;
            mOk.setEnabled(false);
        }
        else
        {
            if (mOk.isEnabled())
                return;
            mOk.setEnabled(true);
            // The scale animation plays only on the change from disabled to enabled.
            mOk.startAnimation(animScale);
        }
    }

    private void updateActionGroup()
    {
        if (mInput.getText() == null) return;
        progressDialog = showProgress(getActivity());
        progressDialog.show();

        String name = mInput.getText().toString();
        name = Connexoon.getScenarioNameWithAppName(name);
        // Process the picture, we save it only if the the user provided a real URI
        synchBitmap();

        ActionGroup.Builder builder = new ActionGroup.Builder(mActionGroup);
        builder.name(name);
        builder.setActions(mAdapter.getActions());
        builder.metadata(getMetaData());
        // mActionGroup stays non-null after the rebuild, so onActionGroupEvent watches updated
        // ids, not created ones.
        mActionGroup = builder.build();
        oldMetaData = getMetaData();

        ActionGroupManager.getInstance().registerListener(this);
        IntExtensionKt.request(ActionGroupManager.getInstance().updateActionGroup(mActionGroup),
                content -> Unit.INSTANCE, this::onRequestFailed);
    }

    /**
     * A create or update request that fails brings no action group event, so its error takes the
     * progress dialog down. The offline id -1, told with no error type, has no request to fail: its
     * change comes as an event.
     */
    private Unit onRequestFailed(EPRequest.Error type, EPError error)
    {
        if (type != null && progressDialog != null)
            progressDialog.dismiss();
        return Unit.INSTANCE;
    }

    /**
     * Manages the Bitmap associated with the scenario, if there a a real URI. If it is part of
     * predefined bunch we won't store anything since everything exists within the resources of the
     * app.
     */
    private void synchBitmap()
    {
        // The case when we don't have a user provided garnish, let's keep the bitmap which is
        // already in the layout.
        if (uri == null || mBitmapPosition != -1) return;

        if (uri != null)
        {
            try
            {
                mBitmap = MediaStore.Images.Media.getBitmap(Connexoon.CONTEXT.getContentResolver(), uri);
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        // A picture that could not be read leaves nothing to save.
        if (mBitmap == null) return;
        fileName = StringUtils.randomString(5);
        String path = FileUtils.getExternalStoragePath();
        FileUtils.ensurePath(path);
        // The file name is the operation time in milliseconds. For example, a time of 12345 saves
        // "12345.jpg" under the external storage path.
        path += time + ".jpg";
        // The initial capacity is one byte per pixel, for example 100 x 80 gives 8000 bytes. The
        // stream still grows if the JPEG is larger.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(mBitmap.getWidth() * mBitmap.getHeight());
        // Maximum JPEG quality, 100.
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        // Delete the file with the same name if any and write in the meanwhile.
        FileUtils.deleteFile(path);
        try
        {
            FileUtils.saveFile(path, baos.toByteArray());
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * We listen to the ActionGroup events to pinpoint whether it has been done or not.
     */
    @Override
    public void onActionGroupEvent()
    {
        // Posted to the handler, which is bound to the looper of the thread that built the
        // fragment. The lookup and exit() run there, not on the thread that delivers the event.
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // A non-null action group means edit mode. Only updated ids are checked, and the
                // return keeps ids of newly created groups from ending an edit.
                if (mActionGroup != null)
                {
                    // We look up each updated ActionGroup and compare its metadata, if that's
                    // the same this means the operation succeeded.
                    for (String actionGroupId : updateActionGroups)
                    {
                        ActionGroup replacement = ActionGroupManager.getInstance()
                                .getActionGroupById(actionGroupId);
                        if (replacement == null) continue;

                        // Success is detected by comparing the stored metadata string with the one
                        // sent. The "When" timestamp is part of it, so a matching group must carry
                        // this operation's request and not another group's.
                        if (replacement.getMetadata().equals(oldMetaData))
                        {
                            exit();
                            break;
                        }
                    }
                    return;
                }

                for (String actionGroupId : newCreatedActionGroups)
                {
                    ActionGroup replacement = ActionGroupManager.getInstance()
                            .getActionGroupById(actionGroupId);
                    if (replacement == null) continue;

                    if (replacement.getMetadata().equals(oldMetaData))
                    {
                        exit();
                        break;
                    }
                }
            }
        });
    }

    /**
     * We clear the overall context of the creation and we pop this fragment and the interim
     * fragments from the back stack.
     */
    private void exit()
    {
        // Unregistering and clearing first means a later event cannot match again and pop the back
        // stack a second time.
        ActionGroupManager.getInstance().unregisterListener(this);
        newCreatedActionGroups.clear();
        updateActionGroups.clear();
        // The flag is set before popAll(mStep), so it is already true while the back stack
        // unwinds.
        TerraceAmbianceManager.isPopping = true;

        popAll(mStep);

        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void onActionGroupCreated(String id)
    {
        newCreatedActionGroups.add(id);
    }

    @Override
    public void onActionGroupUpdated(String id)
    {
        updateActionGroups.add(id);
    }

    @Override
    public void onActionGroupDeleted(String id)
    {

    }

    @Override
    protected void parseMetaData(String metaData)
    {

    }

}
