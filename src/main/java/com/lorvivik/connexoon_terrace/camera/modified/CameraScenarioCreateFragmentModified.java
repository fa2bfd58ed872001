/*
 * Lets the user name a scenario, pick which devices' current actions it holds, and save it as an
 * action group whose JSON metadata records the name, the picture Uri or preset icon, and a time.
 * setValue, called from newInstance, looks for an existing group at the given position, so saving
 * either updates that group or creates a new one. Saving registers this fragment as an
 * action-group listener. Created or updated ids are collected as they are reported, and each later
 * event compares the stored group's metadata with the string just sent. A match closes the
 * progress dialog and pops mStep screens after setting the shared popping flag.
 */
package com.lorvivik.connexoon_terrace.camera.modified;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import com.drarefen.epos.utils.JSONUtils;
import com.drarefen.epos.utils.StringUtils;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.adapters.IfThenDeviceAdapter;
import com.lorvivik.connexoon.config.ConfigManager;
import com.lorvivik.connexoon.device.interfaces.CDevice;
import com.lorvivik.connexoon.fragments.ConnexoonScenarioFragment;
import com.lorvivik.connexoon.manager.LocalDeviceManager;
import com.lorvivik.connexoon.parser.ActionGroupMetaDataParser;
import com.lorvivik.connexoon.sendable.IMetaData;
import com.lorvivik.connexoon.utils.AnimationUtils;
import com.lorvivik.connexoon.utils.ImageUtils;
import com.lorvivik.connexoon.utils.TextValidator;
import com.lorvivik.connexoon_terrace.ConnexoonT;
import com.lorvivik.connexoon_terrace.R;
import com.lorvivik.connexoon_terrace.fragments.AmbianceFragment;
import com.lorvivik.connexoon_terrace.manager.TerraceAmbianceManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kotlin.Unit;

public class CameraScenarioCreateFragmentModified extends ConnexoonScenarioFragment
        implements AdapterView.OnItemClickListener, IMetaData, View.OnClickListener , ActionGroupManagerListener {

	public static final String TAG = CameraScenarioCreateFragmentModified.class.getSimpleName();

	private TextView mOk;
	private TextView mInput;
	private ImageView mImage,mImageUri;
	private ListView mList;
	private ArrayList<Action> mSelectedList = new ArrayList<>();
	private Dialog progressDialog;
	/**
	 * Static, so it is loaded once from the application context when the class is first used.
	 */
	private static final Animation animScale = AnimationUtils.loadAnimation(Connexoon.CONTEXT, R.anim.anim_scale_ifthen);

	// Preset icon parameters
	private boolean isIcon = false;
	/**
	 * Existing group being edited; null means saving creates a new group.
	 */
	private ActionGroup mActionGroup = null;
	private Uri uri = null;
	private int mPosition = -1;
	/**
	 * Written into the metadata only when there is no Uri; setValue resets it to -1.
	 */
	private int mBitmapPosition = -1;
	private int mStep = -1;
	/**
	 * Stored as "When"; taken from the existing group's metadata or creation time when editing,
	 * and set to the current time when creating.
	 */
	private long time = -1;

	private IfThenDeviceAdapter mAdapter;
	private ProgressBar mProgress;
	private Handler mHandler = new Handler();

	/**
	 * Metadata string last sent; events compare stored groups against it to recognise this save.
	 */
	private String oldMetaData = null;

	/**
	 * Ids reported by the created and updated callbacks while registered; cleared on exit and on
	 * destroy.
	 */
	List<String> newCreatedActionGroups = new ArrayList<>();
	List<String> updateActionGroups = new ArrayList<>();

	public static CameraScenarioCreateFragmentModified newInstance(Uri uri, int position, int step) {
		CameraScenarioCreateFragmentModified fragment = new CameraScenarioCreateFragmentModified();
		fragment.setValue(uri, position, step);
		return fragment;
	}

	/**
	 * Runs before the view exists, so checkForActionGroup has already filled mActionGroup, time
	 * and possibly uri when onActivityCreated reads them.
	 */
	public void setValue(Uri uri, int position, int step) {
		mBitmapPosition = -1;
		mPosition = position;
		mStep = step;
		this.uri = uri;
		isIcon = false;
		checkForActionGroup();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_camera_scenario_create, container,
				false);

		mOk = view.findViewById(R.id.txt_ok);
		mInput = view.findViewById(R.id.input);
		mImage = view.findViewById(R.id.img_scenario);
		mImageUri = view.findViewById(R.id.img_scenario_uri);
		mList = view.findViewById(R.id.list);
		mProgress = view.findViewById(R.id.progress);

		view.findViewById(R.id.imgbtn_back).setOnClickListener(mBackClickListener);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (uri != null) {
			mImage.setVisibility(View.INVISIBLE);
			mImageUri.setVisibility(View.VISIBLE);

			//set the Uri
			int thumbSize = ImageUtils.dpToPx(140);
			// The thumbnail is requested at 140 dp in both directions, converted to pixels.
			Bitmap myBitmap = ImageUtils.getThumbnail(uri,thumbSize,thumbSize);
			mImageUri.setImageBitmap(myBitmap);
		}
        else
        {
            mImageUri.setVisibility(View.INVISIBLE);
            mImage.setVisibility(View.VISIBLE);
        }

		mOk.setOnClickListener(this);

		// A preset icon overrides the Uri view: the plain image is shown on a blue background.
		if (isIcon) {
			mImage.setVisibility(View.VISIBLE);
			mImageUri.setVisibility(View.INVISIBLE);
			mImage.setBackgroundColor(getResources().getColor(R.color.lorvivik_blue));
		}

		if (mActionGroup != null) {
			// When editing, the selection starts empty and is filled by doRefreshStates; a
			// non-empty name parsed from metadata replaces the group's own name in the input.
			mSelectedList.clear();

			String name = mActionGroup.getActionGroupName();

			if (!StringUtils.isEmpty(mActionGroup.getMetadata())) {

				String result = ActionGroupMetaDataParser.getNameFromMeta(mActionGroup.getMetadata());

				if (!StringUtils.isEmpty(result))
					name = result;
			}

			mInput.setText(name);
			mList.setOnItemClickListener(this);
		}

		handleOkButton();

		mAdapter = new IfThenDeviceAdapter(mSelectedList, R.drawable.sl_icon_pix_green, -1);
		mList.setAdapter(mAdapter);

		// The OK state is re-evaluated after every edit of the name.
		mInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				handleOkButton();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		mInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					hideKeyboard(v);
				}
			}
		});

		doRefreshStates();
	}

	/**
	 * With no local devices it returns at once and the list stays empty. Otherwise it shows the
	 * spinner and, 6000 ms later, if the fragment is still visible, fills the selection with each
	 * device's current action, enables item clicks and re-evaluates OK.
	 */
	private void doRefreshStates() {
		List<Device> devices = LocalDeviceManager.getDevices(false, false);

		if (devices == null || devices.size() == 0)
			return;

		mProgress.setVisibility(View.VISIBLE);
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!isVisible())
					return;

				if (mProgress != null)
					mProgress.setVisibility(View.GONE);

				createDefaultTriggers();

				if (mAdapter != null)
					mAdapter.notifyDataSetChanged();

				if (mList != null)
					mList.setOnItemClickListener(CameraScenarioCreateFragmentModified.this);

				handleOkButton();
			}
		}, 6000);
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.txt_ok) {

            // An invalid name does nothing; only creation is checked against the group limit,
            // never updates.
            if(!TextValidator.isValidString(mInput.getText().toString())){
                return;
            }

			if (mActionGroup == null) {

                if (isLimitReached()) {
                    showMaxReachedDialog();
                } else {
                    createActionGroup();
                }

			} else {

                updateActionGroup();

            }
		}
	}

    private boolean isLimitReached() {
        List<ActionGroup> groups = ActionGroupManager.getInstance().getActionGroups();
        // Counts all action groups, not only the filtered ones, and blocks creation when there are
        // 40 or more.
        return groups != null && groups.size() >= 40;
    }

    /**
     * One-button dialog with no title over a transparent window; its button only dismisses it.
     */
    protected void showMaxReachedDialog() {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_onebutton);

        TextView txt = dialog.findViewById(R.id.txt_dialog_device);
        Button buttonOk = dialog.findViewById(R.id.button_register);

        txt.setText(R.string.tahoma_view_scenario_scenario_js_maxnowarning);

        buttonOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });
        dialog.show();
    }

    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Toggles the tapped device: every action with the same device URL is removed, and if none
		// was found, the device's current action is added. E.g. with [A1, B1], tapping B leaves
		// [A1]; tapping B again adds B's current action.
		Device device = mAdapter.getItem(position);
		if (device == null)
			return;
		CDevice cDevice = (CDevice) device;

		if (mSelectedList == null) {
			mSelectedList = new ArrayList<>();
			Action newAction = cDevice.getCurrentAction();
			if (newAction != null)
				mSelectedList.add(newAction);
		}

		// The result is built in a separate list rather than by removing entries from the list
		// being iterated.
		List<Action> newList = new ArrayList<>();

		boolean addToList = false;
		for (Action action : mSelectedList) {
			if (device.getDeviceUrl().equals(action.getDeviceUrl()))
				addToList = true;
			else
				newList.add(action);
		}

		if (!addToList && cDevice.getCurrentAction() != null) {
			newList.add(cDevice.getCurrentAction());
		}

		// Clearing and refilling keeps the same list object that the adapter was built with.
		mSelectedList.clear();
		mSelectedList.addAll(newList);
		mAdapter.notifyDataSetChanged();
		handleOkButton();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The listener is removed even when no request was ever sent; the dialog that waited for an
		// answer goes with the fragment.
		ActionGroupManager.getInstance().unregisterListener(this);
		newCreatedActionGroups.clear();
		updateActionGroups.clear();
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	@Override
	protected String getMetaData() {
		// Uri and preset fields are exclusive: when a Uri is set, no imagePreset fields are
		// written. The output depends only on the fields, so two calls in a row give equal
		// strings.
		String data = "{";
		data = data + JSONUtils.formatParam("connexoonType", ConnexoonT.TAG, true);
		data = data + JSONUtils.formatParam("userId", ConfigManager.getInstance().getUserName(), true);
		data = data + JSONUtils.formatParam("metaDataVersion", Integer.valueOf(2), true);
		data = data + JSONUtils.formatParam("deviceType", "Android", true);
		data = data + JSONUtils.formatParam("name", mInput.getText().toString(), true);
		if (uri != null)
			data = data + JSONUtils.formatParam("uri", uri.toString(), true);
		else {
			data = data + JSONUtils.formatParam("imagePreset", isIcon, true);
			data = data + JSONUtils.formatParam("imagePresetPosition", Integer.valueOf(mBitmapPosition), true);
		}
		data = data + JSONUtils.formatParam("When", Long.valueOf(time), false);
		return data + "}";
	}

	@Override
	protected void parseMetaData(String metadata) {
	}

	private void checkForActionGroup() {
		mActionGroup = null;

		// The candidates are whatever AmbianceFragment.getGroup keeps from all groups; a position
		// past the end leaves mActionGroup null, so saving creates.
		List<ActionGroup> groups = ActionGroupManager.getInstance().getActionGroups();
		groups = AmbianceFragment.getGroup(groups);

		if (groups != null && groups.size() > mPosition)
			mActionGroup = groups.get(mPosition);

		if (mActionGroup == null)
			return;

		// A -1 from the metadata parser means no "When" value, so the group's creation time is
		// used instead.
		time = ActionGroupMetaDataParser.getWhenFromMetaData(mActionGroup.getMetadata());
		if (time == -1)
			time = mActionGroup.getCreationTime();

		String metaDataUri = ActionGroupMetaDataParser.getUriFromMetaData(mActionGroup.getMetadata());
		// A Uri passed in wins over the one stored in metadata.
		if (uri == null && metaDataUri != null)
			uri = Uri.parse(metaDataUri);
	}

	/**
	 * Appends the current action of every local device that has one to the selection.
	 */
	private void createDefaultTriggers() {
		List<Device> devices = LocalDeviceManager.getDevices(false, false);

		if (devices == null)
			return;

		if (mSelectedList == null)
			mSelectedList = new ArrayList<>();

		for (Device device : devices) {
			CDevice cDevice = (CDevice) device;
			Action action = cDevice.getCurrentAction();

			if (action != null)
				mSelectedList.add(action);
		}
	}

	private void createActionGroup() {
		if (mInput.getText() == null)
			return;

		progressDialog = showProgress(getActivity());
		progressDialog.show();

		ActionGroup.Builder builder = new ActionGroup.Builder();
		builder.name(Connexoon.getScenarioNameWithAppName(mInput.getText().toString()));
		builder.setActions(mAdapter.getActions());
		// time is set before both getMetaData calls so the sent string and oldMetaData are
		// identical.
		time = Calendar.getInstance().getTimeInMillis();
		builder.metadata(getMetaData());

		oldMetaData = getMetaData();

		// Registered before sending so the created callback is collected; success is seen through
		// onActionGroupEvent, so the success handler does nothing.
		ActionGroupManager.getInstance().registerListener(this);
		IntExtensionKt.request(ActionGroupManager.getInstance().createActionGroup(builder.build()),
				content -> Unit.INSTANCE, this::onRequestFailed);

	}

	private void handleOkButton() {
		// OK needs a non-empty selection and a valid name; the scale animation plays only on the
		// change from disabled to enabled.
		if (mSelectedList == null || mSelectedList.size() == 0 || !TextValidator.isValidString(mInput.getText().toString())) {
			if (mOk.isEnabled()) {
				mOk.setEnabled(false);
			}
		}
		else {
			if (!mOk.isEnabled()) {
				mOk.setEnabled(true);
				mOk.startAnimation(animScale);
			}
		}
	}

	private void updateActionGroup() {
		if (mInput.getText() == null)
			return;

		progressDialog = showProgress(getActivity());
		progressDialog.show();

		ActionGroup.Builder builder = new ActionGroup.Builder(mActionGroup);
		String name = Connexoon.getScenarioNameWithAppName(mInput.getText().toString());
		builder.name(name);
		builder.setActions(mAdapter.getActions());

		builder.metadata(getMetaData());

		oldMetaData = getMetaData();

		// mActionGroup is replaced by the built group and stays non-null, so events check the
		// updated ids rather than the created ones.
		mActionGroup = builder.build();

		ActionGroupManager.getInstance().registerListener(this);
		IntExtensionKt.request(ActionGroupManager.getInstance().updateActionGroup(mActionGroup),
				content -> Unit.INSTANCE, this::onRequestFailed);
	}

	/**
	 * A create or update request that fails brings no action group event, so its error takes the
	 * progress dialog down. The offline id -1, told with no error type, has no request to fail: its
	 * change comes as an event.
	 */
	private Unit onRequestFailed(EPRequest.Error type, EPError error) {
		// Only errors with a type close the dialog, as the comment above describes.
		if (type != null && progressDialog != null)
			progressDialog.dismiss();
		return Unit.INSTANCE;
	}

	@Override
	public void onActionGroupEvent() {
		// Checks run through mHandler; which id list is searched depends on whether this save was
		// an update or a creation.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mActionGroup != null) {
					for (String actionGroupId : updateActionGroups) {
						ActionGroup group = ActionGroupManager.getInstance().getActionGroupById(actionGroupId);

						// The first id whose stored metadata equals the string sent ends the flow,
						// and the loop stops so exit runs only once.
						if (group != null && group.getMetadata().equals(oldMetaData)) {
							exit();
							break;
						}
					}
				}
				else {
					for (String actionGroupId : newCreatedActionGroups) {
						ActionGroup newGroup = ActionGroupManager.getInstance().getActionGroupById(actionGroupId);

						if (newGroup != null && newGroup.getMetadata().equals(oldMetaData)) {
							exit();
							break;
						}
					}
				}
			}
		});
	}

	private void exit() {
		// Unregisters first so later events cannot navigate again; isPopping makes
		// CameraFragmentModified skip its setup while popAll unwinds mStep screens.
		ActionGroupManager.getInstance().unregisterListener(this);
		newCreatedActionGroups.clear();
		updateActionGroups.clear();
		TerraceAmbianceManager.isPopping = true;
		popAll(mStep);

		if (progressDialog != null)
			progressDialog.dismiss();
	}

	@Override
	public void onActionGroupCreated(String actionGroupId) {
		// Ids are only collected here; matching happens on the next action-group event.
		newCreatedActionGroups.add(actionGroupId);
	}

	@Override
	public void onActionGroupUpdated(String actionGroupId) {
		updateActionGroups.add(actionGroupId);
	}

	@Override
	public void onActionGroupDeleted(String actionGroupId) {
	}
}
