/*
 * Shows the stored user name and the build text, and opens the user name and check screens in the
 * content frame with a slide animation, or the services in their own activity.
 */
package com.lorvivik.connexoon.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.activities.services.ServicesActivity;
import com.lorvivik.connexoon.conditionGroups.ConditionGroupFragment;
import com.lorvivik.connexoon.config.ConfigManager;
import com.lorvivik.connexoon.device.helper.FragmentAnimationHelper;

/**
 * The parameters: the user name under which this phone keeps its ambiances, the checks, the voice
 * assistants, and the app's version.
 */
public class ConnexoonParametersFragment extends ConnexoonFragment {

    /**
     * The framework re-creates fragments through this no-argument constructor.
     */
    public ConnexoonParametersFragment() {
    }

    /**
     * A new instance on each tap; a subclass can return its own user name screen.
     */
    protected UserNameFragment getUserNameFragment() {
        return new UserNameFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_parameters, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null name shows the none text instead.
        String userName = ConfigManager.getInstance().getUserName();
        ((TextView) view.findViewById(R.id.txt_user_name)).setText(
                userName == null ? getString(R.string.connexoon_user_name_none) : userName);
        ((TextView) view.findViewById(R.id.txt_version)).setText(Connexoon.getBuild());
        // Added to the back stack, so Back returns to the parameters.
        view.findViewById(R.id.layout_user_name).setOnClickListener(v ->
                replaceFragment(getUserNameFragment(), true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT));
        view.findViewById(R.id.layout_checks).setOnClickListener(v ->
                replaceFragment(new ConditionGroupFragment(), true, FragmentAnimationHelper.FragmentAnimation.LEFTRIGHT_RIGHTLEFT));
        // Starts a separate activity rather than replacing the content frame.
        view.findViewById(R.id.layout_services).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), ServicesActivity.class)));
    }
}
