/*
 * Lets the user choose, for each locally known condition, whether it is on and which of two
 * options applies, and then hands those choices to LocalConditionGroupManager. onActivityCreated
 * copies the manager's conditions into data. MyAdapter copies data into adapterData and sets each
 * item's activated and first-option flags from the conditions it already holds. Row clicks then
 * edit adapterData in place, and tapping OK syncs that list. syncStarted stays true from the OK
 * tap until the sync callback or the view's destruction, and onBackPressed reports it. The menu is
 * locked in onActivityCreated and unlocked only in onDestroy.
 */
package com.lorvivik.connexoon.conditionGroups;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.drarefen.epos.manager.ConditionGroupManager;
import com.drarefen.epos.models.ConditionGroup;
import com.drarefen.epos.models.ConditionGroupCondition;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.fragments.ConnexoonFragment;
import com.lorvivik.connexoon.utils.AnimationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConditionGroupFragment extends ConnexoonFragment implements OnClickListener
{
	// ****************
	// CONSTANTES
	// ****************

	// TAG
	public static String TAG = "ConditionGroupFragment";

	// Image des chek buttons
	protected static int SELECTED = R.drawable.sl_icon_pix_red;
	/**
	 * SELECTED above is static and reassigned in onActivityCreated by app type, so every row and
	 * every instance uses whichever drawable was chosen last.
	 */
	public static int NOT_SELECTED = R.drawable.sl_common_button;

	// Animation
	private static final Animation anim_scale = AnimationUtils.loadAnimation(Connexoon.CONTEXT, R.anim.anim_scale_ifthen);

	// ****************
	// ATTRIBUTS
	// ****************

	// Layout
	private LayoutInflater mInflater;
	private RelativeLayout mTitleLayout;
	private ListView mList;
	private TextView mOk;


	// Data
	private List<SLCheck> data = new ArrayList<SLCheck>();
	/**
	 * Working list that the rows display and the click handlers change, and the one passed to
	 * syncTrigger. It holds the same SLCheck objects as data, so flag changes show through both
	 * lists.
	 */
	private List<SLCheck> adapterData = new ArrayList<SLCheck>();

	// Flag
	private boolean syncStarted = false;

	public class MyAdapter extends BaseAdapter
	{
		public MyAdapter()
		{
			super();
			// Runs here so adapterData and its flags are ready before the ListView asks for a
			// count.
			setUp();
		}

		/**
		 * Rebuilds adapterData from data and sets the flags again from each item's current
		 * conditions, overwriting any choice made in the list.
		 */
		private void setUp()
		{
			adapterData.clear();
			adapterData.addAll(data);
			// if aucune liste dans la manager
			if (ConditionGroupFragment.this.adapterData == null)
			{
				ConditionGroupFragment.this.adapterData = new ArrayList<SLCheck>();
			}
			// création des options
			for (SLCheck sl : adapterData)
			{
				// Si contions deja présente dans la manager
				if (sl.getConditions() != null)
				{
					sl.setActivated(true);
					if (sl.getValues() != null && sl.getValues().size() > 0)
					{
						// Si les conditions sont différentes des valeurs par
						// défaut
						HashMap<String, String> values = sl.getValues().get(0);
						// The first values map is the reference. If both its "stateValue" and
						// "operator" equal those of the first condition, the first option is
						// selected. A match on state alone still selects the second option.
						if (values.get("stateValue").equals(sl.getConditions().get(0).getStateValue()) && values.get("operator").equals(sl.getConditions().get(0).getOperatorName()))
						{
							sl.setFirstOption(true);
						}
						else
						{
							sl.setFirstOption(false);
						}
					}
					else
					{
						// Si les conditions sont identiques au valeurs par défaut
						if (sl.getConditions().get(0).getStateValue().equals(sl.getStateValues()[0]) && sl.getConditions().get(0).getOperatorName().equals(sl.getDefaultConditions().get(0).getOperatorName()))
						{
							sl.setFirstOption(true);
						}
						else
						{
							sl.setFirstOption(false);
						}
					}
				}
				else
				{
					// An item with no conditions is shown as off, with the first option
					// preselected.
					sl.setActivated(false);
					sl.setFirstOption(true);
				}
			}
		}

		@Override
		public int getCount()
		{
			return adapterData.size();
		}

		@Override
		public SLCheck getItem(int position)
		{
			return adapterData.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				// Recycled rows reuse their view, so every field below is set again for each
				// position.
				convertView = mInflater.inflate(R.layout.list_item_test, parent, false);
			}

			final LinearLayout cg1_layout = convertView.findViewById(R.id.cg1_optionlayout);
			final TextView cgtitle1 = convertView.findViewById(R.id.cgtitle1);
			final ToggleButton cgtoggle1 = convertView.findViewById(R.id.cgtoggle1);
			final TextView cs1option1txt = convertView.findViewById(R.id.csoptiontext1);
			final TextView cs1option2txt = convertView.findViewById(R.id.csoptiontext2);
			final ImageView cg1_option1img = convertView.findViewById(R.id.csoption1);
			final ImageView cg1_option2img = convertView.findViewById(R.id.csoption2);

			SLCheck sl = ConditionGroupFragment.this.adapterData.get(position);

			cgtitle1.setText(sl.getLabelRes());

			// Si une seule option à afficher
			if (sl.getOptionLabel()[1] == null)
			{
				cs1option2txt.setVisibility(View.INVISIBLE);
				cg1_option2img.setVisibility(View.INVISIBLE);
			}
			else
			{
				cs1option2txt.setVisibility(View.VISIBLE);
				cg1_option2img.setVisibility(View.VISIBLE);
			}
			cs1option1txt.setText(sl.getOptionLabel()[0] + " ?");
			cs1option2txt.setText(sl.getOptionLabel()[1] + " ?");

			// On check le radio bouton adapté à nos conditions en cours
			if (sl.isFirstOption())
			{
				cg1_option1img.setImageResource(SELECTED);
				cg1_option2img.setImageResource(NOT_SELECTED);
			}
			else
			{
				cg1_option2img.setImageResource(SELECTED);
				cg1_option1img.setImageResource(NOT_SELECTED);
			}

			// Si act, on check le toggle
			if (sl.isActivated())
			{
				cgtoggle1.setChecked(true);
				cg1_layout.setVisibility(View.VISIBLE);
			}
			else
			{
				cgtoggle1.setChecked(false);
				cg1_layout.setVisibility(View.GONE);
			}

			// Listeners are attached again on each bind so that a recycled view writes to its
			// current position. They update adapterData directly and don't call
			// notifyDataSetChanged.
			cgtoggle1.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (cgtoggle1.isChecked())
					{
						adapterData.get(position).setActivated(true);
						cg1_layout.setVisibility(View.VISIBLE);
					}
					else
					{
						adapterData.get(position).setActivated(false);
						cg1_layout.setVisibility(View.GONE);
					}
				}
			});

			cg1_option1img.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					cg1_option1img.setImageResource(SELECTED);
					// One static animation instance is shared by every row and both images.
					cg1_option1img.startAnimation(anim_scale);
					cg1_option2img.setImageResource(NOT_SELECTED);
					adapterData.get(position).setFirstOption(true);
				}
			}

			);

			cg1_option2img.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					cg1_option2img.setImageResource(SELECTED);
					cg1_option2img.startAnimation(anim_scale);
					cg1_option1img.setImageResource(NOT_SELECTED);
					adapterData.get(position).setFirstOption(false);
				}
			}

			);

			return convertView;
		}

		/**
		 * Calls setUp first, so a data refresh drops unsynced toggle and option edits and
		 * reapplies the condition-based flags.
		 */
		@Override
		public void notifyDataSetChanged()
		{
			setUp();
			super.notifyDataSetChanged();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		View view = inflater.inflate(R.layout.fragment_conditiongroup, container, false);

		mTitleLayout = view.findViewById(R.id.title_layout);
		mList = view.findViewById(R.id.list_condition);
		mOk = view.findViewById(R.id.txt_ok);

		// Back navigation goes through the listener inherited from ConnexoonFragment.
		view.findViewById(R.id.imgbtn_back).setOnClickListener(mBackClickListener);

		return view;
	}

	@Override
	public boolean onBackPressed()
	{
		// True only between an OK tap that starts a sync and its callback, or until the view is
		// destroyed.
		if (syncStarted)
		{
			return true;
		}
		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		lockMenu();

		// getView uses this inflater, so it must be set before the adapter is attached below.
		mInflater = (LayoutInflater) Connexoon.CONTEXT.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mTitleLayout.setBackgroundColor(Connexoon.APP_COLOR);
		
		// Other app types leave SELECTED at whatever value it held before.
		switch (Connexoon.APP_TYPE)
		{
		case ACCESS:
			SELECTED = R.drawable.sl_icon_pix_red;
			break;
		case TERRACE:
			SELECTED = R.drawable.sl_icon_pix_green;
			break;
		case WINDOW:
			SELECTED = R.drawable.sl_icon_pix_orange;
			break;
		}

		mOk.setOnClickListener(this);

		// Clearing first stops a recreated activity from adding the manager's conditions a second
		// time.
		data.clear();
		data.addAll(LocalConditionGroupManager.getInstance().getAllConditions());
		// The new adapter's constructor runs setUp against the freshly loaded data.
		mList.setAdapter(new MyAdapter());
	}
	
	@Override
	public void onDestroyView()
	{
		// Cleared here so a view rebuilt after an interrupted sync accepts back presses again.
		syncStarted = false;
		super.onDestroyView();
	}

	@Override
	public void onDestroy()
	{
		unlockMenu();
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.txt_ok)
		{
			// On ouvre la boite de dialogue
			List<ConditionGroup> cgs = ConditionGroupManager.getInstance().getConditions();
			// The limit counts groups held by ConditionGroupManager. For example, with 40 groups a
			// tap shows the limit dialog and no sync starts, while 39 lets it proceed.
			if(cgs != null && cgs.size() >= 40){
				showMaxReachedDialog();
			}else{
				// The progress dialog stays up until onSyncDone dismisses it.
				showProgress(getActivity()).show();
				// Création des conditions selon les données
				syncStarted = true;
				LocalConditionGroupManager.getInstance().syncTrigger(adapterData, new LocalConditionGroupManager.ConditionGroupSyncListener()
				{
					@Override
					public void onSyncDone()
					{
						// The dialog is dismissed and back freed in any case; when the fragment is
						// not resumed (the app left), the back stack is left unchanged.
						syncStarted = false;
						if (getProgressDialog() != null)
							getProgressDialog().dismiss();
						if(isResumed())
						{
							// Leaves this screen at once after a finished sync.
							getSupport().popBackStackImmediate();
						}
					}
				});
			}
		}
	}
	
	/**
	 * Non-cancelable message, so only its OK button closes it, and nothing else changes.
	 */
	private void showMaxReachedDialog()
	{
		new AlertDialog.Builder(getActivity())
		.setCancelable(false)
		.setMessage(R.string.connexoon_common_check_alert_limit)
		.setPositiveButton(R.string.tahoma_common_js_ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		})
		.create()
		.show();
	}
}
