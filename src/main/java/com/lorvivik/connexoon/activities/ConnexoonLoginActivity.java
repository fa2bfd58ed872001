/*
 * Runs the login screen. On create it fills the login and password fields from stored preferences,
 * checks for Google Play services and starts the runtime permission sequence. On each resume it
 * resets the connect button, re-applies the selected server and clears SSO tokens for the stored
 * login. A connect tap checks the trimmed fields, clears tokens and passes the credentials to
 * LoginManager with this activity as listener; onLoginFinished then either saves the credentials
 * and opens the next screen, or turns the init error into a message. The connect button's progress
 * value holds its state: 0 is idle, 50 is spinning and -1 is error.
 */
package com.lorvivik.connexoon.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.drarefen.epos.agent.EPOSAgent;
import com.drarefen.epos.manager.InitManager;
import com.drarefen.epos.models.EPError;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.ConnexoonServer;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.helper.GatewayHelper;
import com.lorvivik.connexoon.manager.LocalPreferenceManager;
import com.lorvivik.connexoon.manager.LoginManager;
import com.lorvivik.connexoon.manager.PermissionManager;
import com.lorvivik.connexoon.migration.TaHomaMigrationManager;
import com.lorvivik.connexoon.sso.SSOLoginManager;
import com.lorvivik.connexoon.ui.external.circularprogressbutton.CircularProgressButton;
import com.lorvivik.connexoon.utils.ActivityUtils;
import com.lorvivik.drarefen.ui.FocusEditText;
import com.lorvivik.drarefen.utils.LocaleUtils;
import com.lorvivik.drarefen.utils.UiUtils;

import java.util.Calendar;
import java.util.Locale;

/**
 * One object serves as the click, text, focus, IME-back and login listener, so every callback
 * below reads and writes the same view fields and flags. Several hooks further down
 * (startActivity, startCommercial, setApplicationMessage, initBeforeLogin,
 * initCrashlyticsWithLogin) have empty bodies here and are overridable.
 */
@SuppressLint("Registered")
public class ConnexoonLoginActivity extends ConnexoonActivity implements
        View.OnClickListener,
        TextWatcher,
        View.OnFocusChangeListener,
        FocusEditText.EditTextImeBackListener,
        LoginManager.LoginListener {

    public static final String TAG = "ConnexoonLoginActivity";
    /**
     * Delay in milliseconds before the no-internet error is shown, used by setNoInternet.
     */
    private final int SHOW_LOGIN_DELAY = 1000;
    /**
     * Progress values of the connect button: onClick only starts a login from BUTTON_RESET, and a
     * tap from BUTTON_ERROR returns the button to idle.
     */
    private final int BUTTON_RESET = 0;
    private final int BUTTON_ERROR = -1;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted here run
     * on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Passed to the Play services error dialog; onActivityResult checks for it and runs the
     * availability check again.
     */
    private final int PLAY_SERVICES_RESOLUTION_REQUEST = 100;
    private FocusEditText mPassword;
    private FocusEditText mLogin;
    private CircularProgressButton mConnect;
    private Button mDemo;
    private TextView mCreateAcc;
    private TextView mForgotPas;
    private ImageView mLogo;
    private TextView mVersion;
    /**
     * Set by a back press; a login success that arrives afterwards is consumed without saving or
     * navigating.
     */
    private boolean userExit = false;
    /**
     * True only for a demo login, so a successful demo login leaves the spinner running instead of
     * showing the complete state.
     */
    private boolean isDemoClicked = false;
    /**
     * Makes sure an init error message is shown once per attempt; only a connect tap resets it.
     */
    private boolean alreadyStarted = false;
    /**
     * Set once the next screen is opened; delayed error runnables check it so they do not touch a
     * screen the user has left. onResume clears it.
     */
    private Boolean activityFinished = false;
    private ImageView loginImage;
    private ImageView passwordImage;
    /**
     * Logo tap sequence state; -1 in both times means no sequence is in progress.
     */
    private int count = 0;
    private long clickTime = -1;
    private long clickPreviousTime = -1;
    /**
     * Highlights the matching field icon and hides the footer texts while a field has focus; they
     * come back through onImeBack or resetLayout.
     */
    private final View.OnFocusChangeListener mFocusChangedListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(@NonNull View v, boolean hasFocus) {
            ConnexoonLoginActivity.this.onFocusChange(v, hasFocus);
            if (hasFocus) {
                UiUtils.viewVisibility(View.GONE, mForgotPas, mCreateAcc, mVersion);
            }
        }
    };
    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Masking with IME_MASK_ACTION strips the option flags so that only the action id is
            // compared. Returning false lets the field also run its default handling.
            switch (actionId & EditorInfo.IME_MASK_ACTION) {
                case EditorInfo.IME_ACTION_NEXT:
                    mLogin.clearFocus();
                    mPassword.requestFocus();
                    break;
                case EditorInfo.IME_ACTION_DONE:
                    resetLayout();
                    break;
            }
            return false;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // This call replaces the previous mode, so the window ends up with the keyboard hidden and
        // pan adjustment.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ActivityUtils.setDefaultOrientation(this);
        setContentView(R.layout.activity_login);


        mLogo = findViewById(R.id.logo_login);
        mLogin = findViewById(R.id.editText_Login);
        mPassword = findViewById(R.id.editText_Password);
        mConnect = findViewById(R.id.button_connect);
        mDemo = findViewById(R.id.btn_demo);
        mVersion = findViewById(R.id.text_version_login);
        mForgotPas = findViewById(R.id.forgot_password);
        mCreateAcc = findViewById(R.id.create_account);
        final ImageView logoSpecial = findViewById(R.id.logo_special);
        loginImage = findViewById(R.id.img_login);
        passwordImage = findViewById(R.id.img_pass);

        // The special logo stays hidden unless the app type is ACCESS and the helper returns a
        // positive resource id.
        logoSpecial.setVisibility(View.GONE);
        if (Connexoon.APP_TYPE == Connexoon.Type.ACCESS) {
            @DrawableRes final int resId = GatewayHelper.getSpecialBrandForLogin();
            if (resId > 0) {
                logoSpecial.setVisibility(View.VISIBLE);
                logoSpecial.setImageResource(resId);
            }
        }

        // onClick below dispatches on the ids of these views.
        setOnclick(this, mLogin, mDemo, mConnect, mForgotPas, mLogo, mCreateAcc, findViewById(R.id.info_bottom_info));

        // An edit to either field runs afterTextChanged, which clears an error state on the
        // button.
        mLogin.addTextChangedListener(this);
        mPassword.addTextChangedListener(this);
        mPassword.setTypeface(Typeface.DEFAULT);

        mConnect.setIndeterminateProgressMode(true);
        mConnect.setDrawingCacheBackgroundColor(Connexoon.APP_COLOR);
        mConnect.setBackgroundColor(Connexoon.APP_COLOR);
        mConnect.setStrokeColor(Connexoon.APP_COLOR);

        mVersion.setText("Connexoon : " + Connexoon.getBuild());
        mForgotPas.setText(Connexoon.CONTEXT.getString(R.string.forgottenpassword) + " ?");

        // The result is ignored here; a user-resolvable error shows a dialog that cannot be
        // cancelled.
        checkPlayServices();
        String login = LocalPreferenceManager.getInstance().getLogin();
        if (!TextUtils.isEmpty(login)) {
            mLogin.setText(login);
        }
        String password = LocalPreferenceManager.getInstance().getLoginPassword();
        if (!TextUtils.isEmpty(password)) {
            mPassword.setText(password);
        }

        mLogin.setOnEditTextImeBackListener(this);
        mPassword.setOnEditTextImeBackListener(this);

        mLogin.setOnFocusChangeListener(mFocusChangedListener);
        mPassword.setOnFocusChangeListener(mFocusChangedListener);
        mLogin.setOnEditorActionListener(mEditorActionListener);
        mPassword.setOnEditorActionListener(mEditorActionListener);


        // Requests at most one missing permission now; onRequestPermissionsResult continues the
        // sequence.
        checkForPermissions();
    }

    private void clearFocusAnimate() {
        // Focus is cleared 500 ms later rather than at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mLogin.clearFocus();
                mPassword.clearFocus();
            }
        }, 500);
    }

    /**
     * Runs when the keyboard is dismissed with back: nothing stays focused and the footer texts
     * reappear.
     */
    @Override
    public void onImeBack(FocusEditText ctrl) {
        mLogin.clearFocus();
        mPassword.clearFocus();
        UiUtils.viewVisibility(View.VISIBLE, mForgotPas, mCreateAcc, mVersion);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PLAY_SERVICES_RESOLUTION_REQUEST) {
            checkPlayServices();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each time the screen returns it clears the agent's managers, shows the connect button
        // and restores the layout.
        EPOSAgent.clearManagers();
        activityFinished = false;
        hideButtons(false);
        resetLayout();

        // When a server is selected, serverUrl becomes a one-element array; later code reads only
        // index 0.
        if (LocalPreferenceManager.getInstance().getSelectedServer() != null) {
            //Default server.
            Connexoon.serverUrl = new String[]{
                    LocalPreferenceManager.getInstance().getSelectedServer()
            };
        }

        String username = LocalPreferenceManager.getInstance().getLogin();
        // A missing login becomes "", so tokens are still cleared for that server.
        if (TextUtils.isEmpty(username)) {
            username = "";
        }
        SSOLoginManager.Companion.getInstance().clearTokensForLogin(Connexoon.serverUrl[0], username);
    }

    @Override
    protected void onDestroy() {
        // hideKeyboard also calls resetLayout, which posts a delayed focus clear.
        hideKeyboard();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The task is moved to the back instead of finishing, and userExit tells onLoginFinished
        // to drop a later success.
        userExit = true;
        Connexoon.clearManagers();
        moveTaskToBack(true);
    }

    private void resetLayout() {
        // Besides showing the footer, focus moves to the connect button so that neither field
        // keeps it.
        UiUtils.viewVisibility(View.VISIBLE, mForgotPas, mCreateAcc, mVersion);
        clearFocusAnimate();
        mConnect.requestFocus();
    }

    @SuppressWarnings("ConstantConditions")
    public void hideKeyboard() {
        final View view = this.getCurrentFocus();
        if (view != null) {
            final InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            try {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        resetLayout();
    }

    @Override
    public void onClick(@NonNull View v) {
        if (v.getId() == R.id.logo_login) {
            handleLogoClick();
        } else if (v.getId() == R.id.info_bottom_info) {
            startCommercial();
        } else if (v.getId() == R.id.forgot_password) {

            if (LocalPreferenceManager.getInstance().getSelectedServer() != null) {
                //Default server.
                Connexoon.serverUrl = new String[]{
                        LocalPreferenceManager.getInstance().getSelectedServer()
                };
            }
            // The default reset address is used unless the first server equals the first TAHOMA
            // entry. The language replace only changes addresses that contain "/fr/".
            final String urlReset = "https://accounts.ppr.vendor.example/resetting/request";
            Locale locale = Locale.getDefault();
            String language = locale.getLanguage();
            language = Connexoon.getModulatedLocaleString(language);

            String resetPwd = urlReset.replace("/fr/", "/" + language + "/");
            if (Connexoon.serverUrl != null
                    && Connexoon.serverUrl[0].equals(ConnexoonServer.TAHOMA[0])) {
                resetPwd = "https://accounts.vendor.example/resetting/request".replace("/fr/", "/" + language + "/");
            }
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(resetPwd)));

        } else if (v.getId() == R.id.create_account) {

            if (LocalPreferenceManager.getInstance().getSelectedServer() != null) {
                //Default server.
                Connexoon.serverUrl = new String[]{
                        LocalPreferenceManager.getInstance().getSelectedServer()
                };
            }
            Locale locale = Locale.getDefault();
            String language = locale.getLanguage();
            // Same language handling as the reset link, but through LocaleUtils; the production
            // address is chosen when isProdServer is true.
            language = LocaleUtils.getModulatedLocaleString(language);

            final String urlCreateAccount = "https://accounts.ppr.vendor.example/register".replace("/fr/", "/" + language + "/");
            String url = urlCreateAccount;
            if (Connexoon.isProdServer()) {
                url = "https://accounts.vendor.example/register".replace("/fr/", "/" + language + "/");
            }
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url)));

        } else if (v.getId() == R.id.button_connect) {

            hideKeyboard();

            // Until write storage is granted or recorded as denied, a connect tap only restarts
            // the permission sequence with its counter reset, and no login begins.
            if (!isAlreadyHandled(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionCount = 0;
                checkForPermissions();
                return;
            }

            // Only an idle button starts a login. Progress 50 shows the spinner. An error tap
            // returns the button to idle and shows it again after 300 ms. Other states (spinning,
            // complete) ignore the tap.
            if (mConnect.getProgress() == BUTTON_RESET) {
                alreadyStarted = false;
                mConnect.setProgress(50);
                String login = mLogin.getText().toString().trim();
                String password = mPassword.getText().toString().trim();

                // Empty after trimming: the button turns to error for 500 ms, a bad-credentials
                // toast is shown and no request is made.
                if (TextUtils.isEmpty(login) || TextUtils.isEmpty(password)) {
                    setError();
                    Toast.makeText(getApplicationContext(),
                            R.string.tahoma_view_login_login_js_errors_bad_credentials,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                /*
                    Clear tokens if we initiate a new login (not refresh)
                */
                SSOLoginManager.Companion.getInstance().clearTokensForLogin(Connexoon.serverUrl[0], login);


                // Without a connection, setNoInternet shows the error after SHOW_LOGIN_DELAY.
                if (Connexoon.isOnline()) {
                    LoginManager.Companion.getInstance().startLogin(login, password, this, false);
                } else {
                    setNoInternet();
                }
            } else if (mConnect.getProgress() == BUTTON_ERROR) {
                mConnect.setProgress(BUTTON_RESET);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideButtons(false);
                    }
                }, 300);
            }
            // Cleared on every connect tap, so only the demo button sets it.
            isDemoClicked = false;
        } else if (v.getId() == R.id.btn_demo) {
            isDemoClicked = true;
            // The demo login uses fixed credentials and passes true as its last argument, where
            // connect passes false.
            LoginManager.Companion.getInstance().startLogin("demo", "", this, true);
        }
    }

    @Override
    public void onFocusChange(@NonNull View v, boolean hasFocus) {
        // Both icons are deselected first, so at most the focused field's icon is highlighted and
        // losing focus leaves both off.
        loginImage.setSelected(false);
        passwordImage.setSelected(false);
        if (v.getId() == R.id.editText_Login) {
            loginImage.setSelected(hasFocus);
        } else if (v.getId() == R.id.editText_Password) {
            passwordImage.setSelected(hasFocus);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Editing a field after a failed attempt puts the button back to idle.
        if (mConnect.getProgress() == BUTTON_ERROR) {
            mConnect.setProgress(BUTTON_RESET);
        }
        hideButtons(false);
    }

    /**
     * Returns true only on SUCCESS. A user-resolvable error shows a dialog and returns false; any
     * other error returns false with no UI.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                Dialog dialog = apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST);
                if (dialog != null) {
                    dialog.setCancelable(false);
                    dialog.show();
                }
            } else {
                return false;
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Counts permission results. Counting from 0, results one to five each trigger another check,
     * and from the sixth result on the sequence stops.
     */
    private int permissionCount = 0;

    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkForPermissions() {

        if (!isAllDone()) {
            requestRequiredPermission();
            return false;
        }
        return true;
    }

    /***
     * Permissions Logic
     ***/
    @TargetApi(Build.VERSION_CODES.M)
    public boolean isAllDone() {
        // A permission counts as handled when it is granted or recorded as denied, so a denial
        // also ends the sequence for that permission.
        return isAlreadyHandled(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && isAlreadyHandled(Manifest.permission.ACCESS_FINE_LOCATION)
                && isAlreadyHandled(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public boolean isAlreadyHandled(String permission) {
        if (PermissionManager.getInstance().isPermissionPresent(this, permission)) {
            return true;
        }
        return PermissionManager.getInstance().isDenied(permission);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void requestRequiredPermission() {

        // At most one dialog per call, in the order write storage, fine location, read storage.
        // Write storage is asked whenever it is not granted, even if it is recorded as denied.
        boolean isRequested = false;
        if (!PermissionManager.getInstance().isPermissionPresent(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            isRequested = true;
            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    Connexoon.PERMISSION_EXTERNAL_STORAGE);
        }

        if (!isAlreadyHandled(Manifest.permission.ACCESS_FINE_LOCATION) && !isRequested) {
            isRequested = true;
            requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    Connexoon.PERMISSION_CODE_FINE_LOCATION);
        }

        if (!isAlreadyHandled(Manifest.permission.READ_EXTERNAL_STORAGE) && !isRequested) {
            requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    Connexoon.PERMISSION_EXTERNAL_STORAGE_READ);
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if ((requestCode == Connexoon.PERMISSION_EXTERNAL_STORAGE
                || requestCode == Connexoon.PERMISSION_CODE_FINE_LOCATION
                || requestCode == Connexoon.PERMISSION_EXTERNAL_STORAGE_READ)
                &&
                permissions.length > 0) {
            // Only the first entry is recorded, which matches the single-permission requests made
            // above.
            PermissionManager.getInstance().setDenied(permissions[0], grantResults[0]);

            if (permissionCount > 4) {
                return;
            }

            checkForPermissions();
            permissionCount = permissionCount + 1;
        }
    }

    protected void startActivity() {
        //TODO: activity to open when authentication done
    }

    protected void openEnvironmentActivity() {
        // Reached through six quick logo taps; see handleLogoClick.
        Intent envActivity = new Intent(this, EnvironmentActivity.class);
        startActivity(envActivity);
    }

    protected void setLogo(int resId) {
        mLogo.setImageResource(resId);
    }

    protected void setLoginButtonColor(ButtonColor buttonColor) {
        // Maps each enum value to a color state list. The progress is then reset to idle so the
        // new idle colors show.
        ColorStateList colorState = null;
        switch (buttonColor) {
            case RED:
                colorState = ContextCompat.getColorStateList(Connexoon.CONTEXT, R.color.button_connect_red);
                break;
            case GREEN:
                colorState = ContextCompat.getColorStateList(Connexoon.CONTEXT, R.color.button_connect_green);
                break;
            case ORANGE:
                colorState = ContextCompat.getColorStateList(Connexoon.CONTEXT, R.color.button_connect_orange);
                break;
        }
        if (colorState != null) {
            mConnect.setIdleColorState(colorState);
        }
        mConnect.setProgress(BUTTON_RESET);
    }

    private void updatePreferences() {

        // In offline mode nothing is stored. Otherwise the trimmed credentials are saved, the
        // server is re-applied and the tokens for the stored login are cleared.
        if (EPOSAgent.isOffLine()) {
            return;
        }

        String login = mLogin.getText().toString().trim();
        String password = mPassword.getText().toString().trim();
        LocalPreferenceManager.getInstance().setLogin(login, password);

        if (LocalPreferenceManager.getInstance().getSelectedServer() != null) {
            //Default server.
            Connexoon.serverUrl = new String[]{
                    LocalPreferenceManager.getInstance().getSelectedServer()
            };
        }

        String storedLogin = LocalPreferenceManager.getInstance().getLogin();

        SSOLoginManager.Companion.getInstance().clearTokensForLogin(Connexoon.serverUrl[0], storedLogin);
    }


    private void handleLogoClick() {
        // The first tap starts a sequence with count 0. Each tap within 1000 ms of the previous
        // one adds 1. A slower tap resets everything without counting, so the next tap starts
        // fresh. Six quick taps (count 5) open the environment screen, and the state is then
        // cleared.
        long ctime = Calendar.getInstance().getTimeInMillis();
        if (clickTime == -1) {
            clickTime = ctime;
            clickPreviousTime = ctime;
        } else if (clickPreviousTime == -1 || (clickPreviousTime + 1000) <= ctime) {
            count = 0;
            clickTime = -1;
            clickPreviousTime = -1;
        } else {
            clickPreviousTime = ctime;
            count++;
        }

        Log.d(TAG, "click count " + count);

        if (count >= 5) {
            count = 0;
            clickTime = -1;
            clickPreviousTime = -1;
            openEnvironmentActivity();
        }
    }


    private void hideButtons(boolean show) {
        // true makes the connect button invisible and false makes it visible; every call in this
        // class passes false.
        mConnect.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    }

    private void setNoInternet() {
        // After SHOW_LOGIN_DELAY, unless the next screen has opened, it shows the error state,
        // removes the autoconnect key and shows a toast.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activityFinished) {
                    return;
                }
                setError();
                LocalPreferenceManager.getInstance().removeKey("Login_autoconnectConx");
                Toast.makeText(getApplicationContext(), R.string.cantconnectkey, Toast.LENGTH_SHORT).show();
            }
        }, SHOW_LOGIN_DELAY);
    }

    private void setError() {
        // The error state is shown for 500 ms, then the button returns to idle and is made
        // visible.
        mConnect.setProgress(BUTTON_ERROR);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mConnect.setProgress(BUTTON_RESET);
                hideButtons(false);
            }
        }, 500);
    }

    public void openViewLink(String url, Activity activity) {
        // A null activity is ignored, and any exception from starting the view intent is only
        // printed.
        if (activity == null) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openMainActivity() {
        // Proceeds only while the migration status is UNKNOWN. Removing the connect listener and
        // checking activityFinished make startActivity run at most once. Any other status resets
        // the button and shows the blocked-app dialog instead.
        if (TaHomaMigrationManager.INSTANCE.getMigrationStatus() == TaHomaMigrationManager.MigrateStatus.UNKNOWN) {
            mConnect.setOnClickListener(null);
            if (activityFinished) {
                return;
            }
            activityFinished = true;
            startActivity();
        } else {
            mConnect.setProgress(BUTTON_RESET);
            hideButtons(false);
            TaHomaMigrationManager.INSTANCE.showAppBlockedDialog(this);
        }

    }


    protected void setApplicationMessage(final String message) {
        //Empty
    }

    public void startCommercial() {
        //TODO: activity to open when clicking on the bottom text
    }

    @Override
    public boolean proceedWithLocalInit() {
        return false;
    }

    @Override
    public boolean proceedWithLogin() {
        // Delegates to proceedWithLoginn, which returns true here and can be overridden.
        return proceedWithLoginn();
    }

    public boolean proceedWithLoginn() {
        return true;
    }

    @Override
    public void onLoginFinished(boolean success, EPError error, InitManager.InitError initError) {
        // Success path: the alreadyStarted flag suppresses any later init error message for this
        // attempt.
        if (success) {
            alreadyStarted = true;

            if (!isDemoClicked) {
                mConnect.setProgress(CircularProgressButton.COMPLETE);
            } //if demo clicked leave the spinner running


            /*
                Set setOnclick to null as soon as login is finished to avoid pressing login button multiple times
             */
            mDemo.setOnClickListener(null);

            // The user pressed back during the login: the flag is cleared and the success is
            // dropped, with no saved credentials and no navigation.
            if (userExit) {
                userExit = false;
                return;
            }


            updatePreferences();
            openMainActivity();
        } else if (initError != null) {
            // The error state is skipped once the next screen has opened; only the first init
            // error of an attempt gets a message.
            if (!activityFinished) {
                setError();
            }
            if (alreadyStarted) {
                return;
            }
            alreadyStarted = true;
            // errId stays -1 for cases that show a dialog or snackbar instead of a toast. A custom
            // message with a null value falls back to the unknown-error text.
            int errId = -1;
            switch (initError) {
                case errorBadCredentials:
                case errorNotAuthenticated: {
                    errId = R.string.badcredentials;
                    break;
                }
                case errorProductNotActivated: {
                    TaHomaMigrationManager.INSTANCE.showAppNotAvailableDialog(this);
                    break;
                }
                case errorCustomMessage: {
                    if (initError.getErrorValue() == null) {
                        errId = R.string.tahoma_view_login_login_js_errors_unknown_error;
                        break;
                    }
                    getSnackBar(findViewById(R.id.container), initError.getErrorValue()).show();
                    break;
                }
                case errorPairingMode:
                case errorServer: {
                    errId = R.string.technical_error;
                    break;
                }
                case errorAccountLock:
                    errId = R.string.error_sso_too_many_attempts;
                    break;
                case errorServerDown: {//HTTP 5xx error
                    errId = R.string.core_errors_js_error5xx;
                    break;
                }
                default: {
                    errId = R.string.tahoma_view_login_login_js_errors_unknown_error;
                    break;
                }
            }
            if (errId != -1) {
                Toast.makeText(this, errId, Toast.LENGTH_SHORT).show();
            }

        } else if (error != null && ("INCOMPATIBLE-TYPE".equalsIgnoreCase(error.getErrorCode()) || "RESTRICTED_GATEWAY".equalsIgnoreCase(error.getErrorCode()))) {
            EPOSAgent.getEPOSRequestManagerFactory().getRequestManager().startLogoutRequest();
            Log.d(TAG, " Cannot connect to connexoon account");
            setError();
            Toast.makeText(getApplicationContext(), R.string.connexoon_connection_restricted_alert, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public Application getApplicationForMyfox() {
        return getApplication();
    }

    protected void initBeforeLogin() {

    }

    protected void initCrashlyticsWithLogin(String login, boolean isDemo) {

    }

    /**
     * Idle color choices for setLoginButtonColor.
     */
    public enum ButtonColor {
        ORANGE,
        RED,
        GREEN
    }

}
