package com.lorvivik.connexoon.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.activities.ConnexoonHouseActivity;
import com.lorvivik.connexoon.device.helper.FragmentAnimationHelper;

/**
 * Base of the screens shown in the house screen's content_frame.
 */
public class ConnexoonFragment extends Fragment {

    private Dialog mProgressDialog;

    /**
     * Goes back to the previous screen.
     */
    protected View.OnClickListener mBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getSupport().popBackStack();
        }
    };

    /**
     * Called by the house screen on Back; true when this screen handled it.
     */
    public boolean onBackPressed() {
        return false;
    }

    public FragmentManager getSupport() {
        return requireActivity().getSupportFragmentManager();
    }

    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
        replaceFragment(fragment, addToBackStack, null);
    }

    /**
     * Shows the fragment in the house screen's content_frame, in place of this one.
     */
    public void replaceFragment(Fragment fragment, boolean addToBackStack,
                                FragmentAnimationHelper.FragmentAnimation animation) {
        FragmentTransaction transaction = getSupport().beginTransaction();
        if (animation != null) {
            int[] anims = FragmentAnimationHelper.getAnimations(animation);
            transaction.setCustomAnimations(anims[0], anims[1], anims[2], anims[3]);
        }
        transaction.replace(R.id.content_frame, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Pops the given number of screens.
     */
    public void popAll(int count) {
        for (int i = 0; i < count; i++) {
            getSupport().popBackStack();
        }
    }

    /**
     * Keeps the house screen's menu closed while this screen is shown.
     */
    public void lockMenu() {
        if (getActivity() instanceof ConnexoonHouseActivity) {
            ((ConnexoonHouseActivity) getActivity()).lockMenu(true);
        }
    }

    public void unlockMenu() {
        if (getActivity() instanceof ConnexoonHouseActivity) {
            ((ConnexoonHouseActivity) getActivity()).lockMenu(false);
        }
    }

    /**
     * @return a new progress dialog, not yet shown
     */
    public Dialog showProgress(Activity activity) {
        mProgressDialog = new Dialog(activity);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setContentView(new ProgressBar(activity));
        mProgressDialog.setCancelable(false);
        return mProgressDialog;
    }

    public Dialog getProgressDialog() {
        return mProgressDialog;
    }

    public void hideKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
