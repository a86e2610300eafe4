/*
 * Shows the settings menu as a list of ConfigItem rows, logs analytics for the visit and each tap,
 * and shows the version text plus an update button when AppUpdateChecker's stored flag is set. Row
 * taps come back through onItemClick, which opens the matching screen with startActivityForResult
 * or, for the last row, starts a LogoutInteractor. The logout callback dismisses the loading
 * dialog and finishes with result 1800. A screen opened with request code 4 that finishes with
 * 1800 triggers retryLogin here.
 */
package com.ellaren.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.interactors.LogoutCallback;
import com.ellaren.domain.interactors.LogoutInteractor;
import com.ellaren.domain.model.ConfigItem;
import com.ellaren.global.R;
import com.ellaren.utils.AnalyticsTracker;
import com.ellaren.utils.ConfigLineDecoration;
import com.ellaren.utils.LayoutManagers;
import com.ellaren.utils.WhiteLabelUtils;

import java.util.ArrayList;

import app.data.access.ProfileRepository;
import app.functional.IntTransform;
import handlers.ConfigClickHandler;
import holders.ConfigViewHolderFactory;
import recycler.ConfigListAdapter;
import app.camera.tasks.AppUpdateChecker;
import app.contract.QuantityListener;

/**
 * Settings menu. Row ids equal their positions, and onItemClick maps each id back to a
 * screen, so the row order here and that mapping must change together.
 */
public class ConfigControllerActivity extends BaseActivity2 implements QuantityListener {
    /**
     * Created in onCreate; the click handlers and the logout path read it, so it is null before
     * onCreate runs.
     */
    private AnalyticsTracker analyticsTracker;

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4 is shared by the Mosaic and terms-of-use screens, so 1800 from either one
        // leads to retryLogin.
        if (requestCode == 4 && resultCode == 1800) {
            retryLogin();
        }
    }

    public void onBackPressed() {
        // Always reports RESULT_OK to the caller, unlike the logout path, which finishes with
        // 1800.
        setResult(RESULT_OK);
        finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
        analyticsTracker = new AnalyticsTracker(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView _title = (TextView) findViewById(R.id.icon_title);
        RecyclerView view = (RecyclerView) findViewById(R.id.recycler_config);
        TextView version = (TextView) findViewById(R.id.txt_version);
        Button update = (Button) findViewById(R.id.btn_update);
        analyticsTracker.logAccess("settings_access");
        WhiteLabelUtils.setupToolbar(this, toolbar);
        WhiteLabelUtils.setOptionalText(_title, getResources().getString(R.string.settings), getResources().getColor(R.color.white));
        LayoutManagers.attachLinearLayoutManager(this, view);
        view.addItemDecoration(new ConfigLineDecoration(getResources()));
        // Each row's id is list.size() at the time it is added, so ids run 0, 1, 2… and equal
        // positions.
        ArrayList<IntTransform> list = new ArrayList<>();
        list.add(new ConfigItem(list.size(), getString(R.string.user_account), R.mipmap.ic_arrow));
        list.add(new ConfigItem(list.size(), getString(R.string.menu_dashboard), R.mipmap.ic_arrow));
        list.add(new ConfigItem(list.size(), getString(R.string.notification), R.mipmap.ic_arrow));
        list.add(new ConfigItem(list.size(), getString(R.string.config), R.mipmap.ic_arrow));
        // With terms enabled the last row gets id 5; without them it gets id 4. onItemClick checks
        // the same flag to tell these cases apart.
        if (ProfileRepository.isTermsOfUseEnabled(this)) {
            list.add(new ConfigItem(list.size(), getString(R.string.terms_use), R.mipmap.ic_arrow));
        }
        // The label comes from index 5 of the config array, and onItemClick treats this row as
        // logout.
        list.add(new ConfigItem(list.size(), getResources().getStringArray(R.array.config)[5], R.mipmap.ic_arrow));
        view.setAdapter(new ConfigListAdapter(list, new ConfigViewHolderFactory(new ConfigClickHandler(this)), LayoutInflater.from(this)));
        try {
            // If setShape throws IllegalArgumentException for this profile, the toolbar keeps its
            // layout shape and the screen still opens.
            Utils.setShape(toolbar, ProfileRepository.getProfile(getApplicationContext()));
        } catch (IllegalArgumentException ignored) {}
        WhiteLabelUtils.applyStatusBarColor(this, ProfileRepository.getProfile(this));
        version.setText(getResources().getString(R.string.version) + ": 5.15.6");
        version.setVisibility(View.VISIBLE);
        SharedPreferences prefs = getSharedPreferences(AppUpdateChecker.prefsName, MODE_PRIVATE);
        // The button stays hidden, with no listener, unless the stored flag is true; a missing key
        // counts as false.
        if (prefs != null && prefs.getBoolean(AppUpdateChecker.hasUpdateKey, false)) {
            update.setVisibility(View.VISIBLE);
            if (update.getVisibility() == View.VISIBLE) {
                update.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View sender) {
                        analyticsTracker.logTap("settings_update_tap");
                        new AppUpdateChecker().openStore(ConfigControllerActivity.this);
                    }
                });
            }
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onItemClick(int id) {
        // The local resultCode is passed as the request code. The checks below map the ids as
        // follows: 0 opens SettingsUser with 1, 1 opens Mosaic with 4, 2 opens notification
        // history with 2, and 3 opens push settings with 3. Id 4 with terms enabled opens terms
        // with 4. Any other id, such as 4 without terms or 5 with them, logs out.
        Intent intent = null;
        int resultCode;
        if (id == 0) {
            resultCode = 1;
            intent = new Intent(this, SettingsUser.class);
            analyticsTracker.logTap("settings_profile_tap");
        } else if (id == 1) {
            resultCode = 4;
            intent = new Intent(this, Mosaic.class);
            analyticsTracker.logTap("settings_mosaic_tap");
        } else if (id == 2) {
            resultCode = 2;
            intent = new Intent(this, NotificationHistoryActivity.class);
            analyticsTracker.logTap("settings_panic_tap");
        } else if (id == 3) {
            resultCode = 3;
            intent = new Intent(this, SettingsPushNotificationActivity.class);
            analyticsTracker.logTap("settings_notifications_tap");
        } else if (!ProfileRepository.isTermsOfUseEnabled(this) || id != 4) {
            // the last entry is always logout
            analyticsTracker.logTap("settings_logout_tap");
            // -1 equals RESULT_OK, so the check below returns before startActivityForResult, which
            // would otherwise receive the still-null intent.
            resultCode = -1;
            showLoading();
            new LogoutInteractor(this, false, logoutListener);
        } else {
            resultCode = 4;
            intent = new Intent(this, TermsOfUseActivity.class);
            analyticsTracker.logTap("settings_terms_tap");
        }
        if (resultCode == RESULT_OK) {
            return;
        }
        startActivityForResult(intent, resultCode);
    }

    /**
     * The activity stays open with the loading dialog shown until one of these callbacks runs.
     */
    private LogoutCallback logoutListener = new LogoutCallback() {
        @Override
        public void onLogoutResult(boolean successful) {
            // The interactor may answer after the activity is gone, so nothing is touched if it is
            // no longer active.
            if (!Utils.activityIsActive(ConfigControllerActivity.this)) {
                return;
            }
            dismissLoadingDialog();
            Toast.makeText(ConfigControllerActivity.this, getResources().getString(R.string.logout_success), Toast.LENGTH_SHORT).show();
            // Reports 1800 to whoever started this screen, the same code onActivityResult watches
            // for.
            ConfigControllerActivity.this.setResult(1800);
            ConfigControllerActivity.this.finish();
        }

        @Override
        public void onFinished() {
            // Only the loading dialog is cleared; the activity stays open so the user can try
            // again.
            dismissLoadingDialog();
            Toast.makeText(ConfigControllerActivity.this, R.string.error_title, Toast.LENGTH_LONG).show();
        }
    };
}
