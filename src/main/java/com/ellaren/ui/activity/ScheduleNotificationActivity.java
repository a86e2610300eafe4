/*
 * Opens a camera's notification schedule screen: onCreate reads the camera id, sets up the toolbar
 * and status bar, then asks ScheduleInteractor to load that camera's schedule, with results
 * delivered to listener. Of the listener's callbacks, only onUnauthorized acts, by calling
 * retryLogin.
 */
package com.ellaren.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import app.data.access.ProfileRepository;
import com.ellaren.domain.interactors.ScheduleInteractor;
import com.ellaren.domain.model.MotionAreaIdIgnore;
import com.ellaren.global.R;
import com.ellaren.utils.WhiteLabelUtils;

import java.util.List;

public class ScheduleNotificationActivity extends BaseActivity2 {

    /**
     * Intent extra key through which callers pass the camera id.
     */
    public static String CAMERA_ID_EXTRA = "idCamera";
    private int cameraId;

    private ScheduleInteractor presenter;

    /**
     * Built as a field initializer, so it exists before onCreate hands it to the
     * ScheduleInteractor.
     */
    private ScheduleInteractor.ScheduleListener listener = new ScheduleInteractor.ScheduleListener() {
        @Override
        public void onError(Object msg) {

        }

        @Override
        public void onUnauthorized() {
            retryLogin();
        }

        @Override
        public void onLoaded(List<MotionAreaIdIgnore> ignoreList) {
            ignoreList.isEmpty();
        }

        @Override
        public void onNoPermission() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_notification);
        presenter = new ScheduleInteractor(this, listener);
        Intent intent = getIntent();
        // A missing extra yields 0, which is still passed to loadSchedule.
        cameraId = intent.getIntExtra(CAMERA_ID_EXTRA, 0);
        showMessage(R.string.label_add_camera);
        refreshToolbar(true);
        WhiteLabelUtils.applyStatusBarColor(this, ProfileRepository.getProfile(this));
        presenter.loadSchedule(cameraId);
    }

    public void btnConfirm(View view) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                // Returning true marks the Up press as handled, so super is not called for it.
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
