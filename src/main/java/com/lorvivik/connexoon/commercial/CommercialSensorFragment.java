/*
 * Fills the inherited commercial pilotage screen with a light sensor presentation once the
 * activity exists. It hides the toggle area, picks the device picture, title and body text from
 * the app type, then applies the shared logo, the app colour and a fixed graph image.
 */
package com.lorvivik.connexoon.commercial;

import android.os.Bundle;

import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;

public class CommercialSensorFragment extends CommercialPilotageFragment
{
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// Sensors are shown without the on/off toggle that the parent layout offers.
		showToggleLayout(false);

		int pictureRes;
		int titleRes;
		int contentRes;

		switch (Connexoon.APP_TYPE)
		{
		case TERRACE:
			pictureRes = R.drawable.sensor_luminancesensor_100;
			titleRes = R.string.connexoon_window_starter_page5_title;
			contentRes = R.string.connexoon_terrace_starter_page6_content;
			break;
		case WINDOW:
			pictureRes = R.drawable.sensor_luminancesensor_100;
			titleRes = R.string.connexoon_window_starter_page5_title;
			contentRes = R.string.connexoon_window_starter_page5_content;
			break;
		// App types other than TERRACE and WINDOW get no picture (resource 0) and empty strings,
		// so the screen keeps only logo, graph and styling.
		default:
			pictureRes = 0;
			titleRes = R.string.empty;
			contentRes = R.string.empty;
			break;
		}
		mLogo.setImageResource(CommercialFragment.logoRes);
		mDevice.setImageResource(pictureRes);
		mTitle.setTextColor(Connexoon.APP_COLOR);
		mTitle.setAllCaps(true);
		mTitle.setText(titleRes);
		mContent.setText(contentRes);
		mPilot.setImageResource(R.drawable.commercial_sensor_graph);
	}
}
