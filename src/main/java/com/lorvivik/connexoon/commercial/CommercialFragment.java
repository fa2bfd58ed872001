package com.lorvivik.connexoon.commercial;

import androidx.fragment.app.Fragment;

import com.lorvivik.connexoon.R;

/**
 * A page of the app's presentation.
 */
public class CommercialFragment extends Fragment
{
	/** The app's logo at the top of each page; the app sets its own. */
	public static int logoRes = R.drawable.icon_terrace_connection_header;
}
