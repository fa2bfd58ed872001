package com.lorvivik.connexoon.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.drarefen.epos.manager.SessionManager;
import com.lorvivik.connexoon.Connexoon;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.fragments.ConnexoonFragment;
import com.lorvivik.connexoon.manager.LocalPreferenceManager;
import com.lorvivik.connexoon.manager.PermissionManager;
import com.lorvivik.connexoon.migration.TaHomaMigrationManager;
import com.lorvivik.drarefen.BoxUpdateManager;

/**
 * The house screen: a header with the menu (home, parameters, logout) over content_frame, which
 * shows the app's home first. It leaves on logout and when the server ends the session.
 */
public abstract class ConnexoonHouseActivity extends ConnexoonActivity implements SessionManager.LogoutListener {

    public static final int PERMISSION_CODE_CAMERA = 14;

    protected Class<?> mSplashActivity;
    protected boolean sessionExpiredStarted = false;

    private View mMenu;
    private boolean mMenuLocked = false;

    protected abstract Fragment getHomeFragment();

    protected abstract Fragment getParameterFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house);
        mMenu = findViewById(R.id.menu_layout);
        findViewById(R.id.btn_menu).setOnClickListener(v -> showMenu(mMenu.getVisibility() != View.VISIBLE));
        findViewById(R.id.menu_home).setOnClickListener(v -> {
            showMenu(false);
            showFragment(getHomeFragment());
            fromFirstFragment();
        });
        findViewById(R.id.menu_parameters).setOnClickListener(v -> {
            showMenu(false);
            showFragment(getParameterFragment());
        });
        findViewById(R.id.menu_logout).setOnClickListener(v -> {
            showMenu(false);
            SessionManager.getInstance().logout();
        });
        SessionManager.getInstance().registerLogoutListener(this);
        if (savedInstanceState == null) {
            showFragment(getHomeFragment());
        }
        initPushNotification();
        // listens to the box's updates from the start, again after each logout
        BoxUpdateManager.getInstance();
        if (TaHomaMigrationManager.INSTANCE.supportsMigration()) {
            TaHomaMigrationManager.INSTANCE.showMigrationDialog(this);
        }
    }

    /**
     * Shows the fragment in content_frame as the first screen, dropping the screens opened above it.
     */
    private void showFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        manager.beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    private void showMenu(boolean show) {
        mMenu.setVisibility(show && !mMenuLocked ? View.VISIBLE : View.GONE);
    }

    /**
     * A locked menu stays closed.
     */
    public void lockMenu(boolean locked) {
        mMenuLocked = locked;
        findViewById(R.id.btn_menu).setEnabled(!locked);
        if (locked) {
            showMenu(false);
        }
    }

    /**
     * The home is shown again from the menu.
     */
    public void fromFirstFragment() {
    }

    /**
     * Called once the user is logged in, to register the phone for push notifications.
     */
    public void initPushNotification() {
    }

    public Intent getSplashActivityIntent() {
        return new Intent(this, mSplashActivity);
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (mMenu.getVisibility() == View.VISIBLE) {
            showMenu(false);
        } else if (!(current instanceof ConnexoonFragment) || !((ConnexoonFragment) current).onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onLogout() {
        runOnUiThread(this::onLogOut);
    }

    @Override
    public void onSessionExpired() {
        runOnUiThread(this::sessionExpired);
    }

    /**
     * Forgets the password, so that the next start asks for it, and empties the caches of the
     * session.
     */
    protected void onLogOut() {
        LocalPreferenceManager.getInstance().setLogin(LocalPreferenceManager.getInstance().getLogin(), null);
        Connexoon.CurrentLogin = null;
        Connexoon.clearManagers();
    }

    /**
     * The server ended the session; the subclass goes back to the splash, which logs in again.
     */
    public void sessionExpired() {
        Connexoon.isExpired = true;
    }

    @Override
    protected void onDestroy() {
        SessionManager.getInstance().unregisterLogoutListener(this);
        super.onDestroy();
    }

    public boolean isCameraPermission() {
        return PermissionManager.getInstance().isPermissionPresent(this, Manifest.permission.CAMERA);
    }

    public boolean isStoragePermission() {
        return PermissionManager.getInstance().isPermissionPresent(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void requestCameraPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_CODE_CAMERA);
    }

    public void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, Connexoon.PERMISSION_EXTERNAL_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            PermissionManager.getInstance().setDenied(permissions[i], grantResults[i]);
        }
    }
}
