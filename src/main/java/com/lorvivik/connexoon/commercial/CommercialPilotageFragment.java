/*
 * Inflates the presentation page and, once the activity exists, looks up its logo, pictures,
 * title, text and toggle row for subclasses to fill. showToggleLayout shows or removes the toggle
 * row.
 */
package com.lorvivik.connexoon.commercial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvivik.connexoon.R;

/**
 * A presentation page of a device: logo, device picture, title, text, a picture of how it is steered and
 * the on/off toggle of the demonstration.
 */
public class CommercialPilotageFragment extends CommercialFragment
{
	/**
	 * Protected so subclasses can set images and texts; they stay null until onActivityCreated has
	 * run.
	 */
	protected ImageView mLogo;
	protected ImageView mDevice;
	protected ImageView mPilot;
	protected TextView mTitle;
	protected TextView mContent;
	private View mToggleLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_commercial_pilotage, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// requireView succeeds here because onCreateView has already returned the inflated layout.
		View view = requireView();
		mLogo = view.findViewById(R.id.commercial_logo);
		mDevice = view.findViewById(R.id.commercial_device);
		mPilot = view.findViewById(R.id.commercial_pilot);
		mTitle = view.findViewById(R.id.commercial_title);
		mContent = view.findViewById(R.id.commercial_content);
		mToggleLayout = view.findViewById(R.id.commercial_toggle_layout);
	}

	/**
	 * Must be called after onActivityCreated, since mToggleLayout is null before then.
	 */
	protected void showToggleLayout(boolean show)
	{
		// GONE also frees the row's space, so the content below moves up.
		mToggleLayout.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
