package com.lorvivik.connexoon.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.config.ConfigManager;

/**
 * Edits the user name under which this phone keeps its ambiances.
 */
public class UserNameFragment extends ConnexoonFragment {

    private EditText mInput;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_name, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mInput = view.findViewById(R.id.input_user_name);
        mInput.setText(ConfigManager.getInstance().getUserName());
        view.findViewById(R.id.imgbtn_back).setOnClickListener(mBackClickListener);
        view.findViewById(R.id.btn_save_user_name).setOnClickListener(v -> save());
    }

    /**
     * An empty name is refused; otherwise it is kept and the previous screen comes back.
     */
    private void save() {
        String newName = mInput.getText().toString().trim();
        if (newName.isEmpty()) {
            mInput.setError(getString(R.string.connexoon_user_name_empty));
            return;
        }
        String oldName = ConfigManager.getInstance().getUserName();
        ConfigManager.getInstance().setUserName(newName);
        hideKeyboard(mInput);
        onUserNameChanged(oldName == null ? "" : oldName, newName);
        getSupport().popBackStack();
    }

    /**
     * The user name changed from oldName ("" when there was none) to newName.
     */
    protected void onUserNameChanged(String oldName, String newName) {
    }
}
