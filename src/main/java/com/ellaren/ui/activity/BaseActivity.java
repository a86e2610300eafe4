package com.ellaren.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.interactors.BottomMenuBuilder;
import com.ellaren.domain.interactors.MenuCallback;
import com.ellaren.domain.model.Camera2;
import com.ellaren.global.R;
import com.ellaren.utils.AnalyticsTracker;
import com.ellaren.utils.WhiteLabelUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import app.cameras.MyCamerasFragment;
import app.tasks.CameraPermissionsTask;
import app.data.access.TrialRepository;
import app.cameras.MyVideosFragment;
import app.fragment.ChatListFragment;

/**
 * Home screen (the launcher): the bottom menu built by BottomMenuBuilder. Cameras, videos and chat
 * show as fragments here; smart cam and more open their own screens.
 */
public class BaseActivity extends BaseActivity2 implements MenuCallback, NavigationBarView.OnItemSelectedListener {

    // Menu item ids given by BottomMenuBuilder
    public static int selectedTab = 1;
    public static boolean isStarted;
    public static int deleteRequestCode = 1001;
    public static int exitResultCode = 1801;
    /** The home screen on show; its click lock is the navigation lock of the fragments. */
    private static BaseActivity instance;
    public AnalyticsTracker analytics;
    private BottomNavigationView bottomMenu;

    public static boolean acquireNavigationLock() {
        return instance == null || instance.checkAndLock();
    }

    public static void releaseNavigationLockDelayed(int milliseconds) {
        if (instance != null) instance.unlockAfter(milliseconds);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TrialRepository.getTrial(this) == null) {
            // Started with no stored user (the launcher): the login screen opens instead.
            requireLogin(null, false);
            finish();
            return;
        }
        setContentView(R.layout.activity_base);
        instance = this;
        analytics = new AnalyticsTracker(this);
        bottomMenu = findViewById(R.id.bottom_navigation);
        WhiteLabelUtils.setBottomNavColors(this, bottomMenu);
        bottomMenu.setOnItemSelectedListener(this);
        new BottomMenuBuilder(this, this).buildMenu(bottomMenu);
        initUpdateChecker();
        // The launcher's "status" shortcut turns all push alerts on or off (ChangeStatusNotificationActivity).
        WhiteLabelUtils.addStatusShortcut(this);
        relaunchSavedActivity();
        // The NPS survey is offered while the user's flag says so; its 1800 (session ended) result
        // is handled in onActivityResult.
        if (TrialRepository.getTrial(this).npsSurveyAvailable) {
            startActivityForResult(new Intent(this, NpsSurveyActivity.class), 3);
        }
    }

    @Override
    public void onMenuReady() {
        showTab(selectedTab);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        return showTab(item.getItemId());
    }

    private boolean showTab(int id) {
        if (id == 4) {
            startActivity(new Intent(this, SelectModelSmartCamActivity.class));
            return false;
        }
        if (id == 2) {
            startActivityForResult(new Intent(this, ConfigControllerActivity.class), 2);
            return false;
        }
        selectedTab = id;
        Fragment fragment = id == 5 ? new ChatListFragment() : id == 0 ? new MyVideosFragment() : new MyCamerasFragment();
        if (fragment instanceof ChatListFragment) ((ChatListFragment) fragment).setVisibleToUser(true);
        addFragment(fragment, id);
        WhiteLabelUtils.tintMenuIcons(this, bottomMenu.getMenu(), selectedTab);
        invalidateOptionsMenu();
        return true;
    }

    /** The camera and chat lists read their search action from here. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    public void showCantSyncMessage() {
        Toast.makeText(this, R.string.cant_sync, Toast.LENGTH_SHORT).show();
    }

    /** Rebuilds the menu from the stored profile once it has been built. */
    public void refreshDataIfLoaded() {
        if (bottomMenu.getMenu().size() > 0) new BottomMenuBuilder(this, null).buildMenu(bottomMenu);
    }

    public void onUnauthorized() {
        retryLogin();
    }

    public void openCamera(Camera2 camera) {
        new CameraPermissionsTask(this, new CameraPermissionsTask.CameraSettingsListener() {
            @Override
            public void onSettingsLoaded(Camera2 camera) {
                openPlayer(BaseActivity.this, camera);
            }

            @Override
            public void onError(Object message) {
                if (Utils.isUnauthorized(message)) {
                    retryLogin();
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BaseActivity.this, R.string.not_permission_view_camera, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).loadSettings(camera);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.myFrameLayout);
        if (requestCode == deleteRequestCode && resultCode == Activity.RESULT_OK && fragment instanceof MyCamerasFragment) {
            ((MyCamerasFragment) fragment).removeDeletedCamera();
        } else if (resultCode == 1800) {
            // The session ended in the screen that returned (logout included).
            requireLogin(intentExtras, false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStarted = true;
    }

    @Override
    protected void onStop() {
        isStarted = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) instance = null;
        super.onDestroy();
    }
}
