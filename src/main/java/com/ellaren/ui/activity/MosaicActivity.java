/*
 * Plays a group of up to eight cameras at once in a grid, built in code as columns of up to four
 * views each. onCreate builds the views, then asks for each camera's permissions. Each view gets
 * its player configuration only once its camera's settings arrive. Pause, resume and destroy are
 * passed on to every view. Tapping a camera in the grid checks that camera's permissions again and
 * opens the full player, and a click lock stops taps that come in too fast.
 */
package com.ellaren.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;

import app.styles.ConfigAdapterHelper;
import app.styles.ImageLoader;
import app.subscription.NoOpCallbacks;
import app.subscription.Subscription;
import app.subscription.SubscriptionRecord;
import app.tasks.CameraPermissionsTask;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.model.Camera2;
import com.ellaren.domain.model.CameraGroup;
import com.ellaren.domain.model.User;
import com.ellaren.global.R;
import com.ellaren.utils.AnalyticsTracker;
import com.alvobex.controller.CameraConfig;
import com.alvobex.controller.CameraView;

import records.RecordKind;

import java.util.ArrayList;
import java.util.List;

public class MosaicActivity extends BaseActivity2 {

    /**
     * Set by tryLockClick and cleared after a delay by unlockClickAfterDelay.
     */
    private boolean clickLocked;
    private LinearLayout mosaicLayout;
    private CameraGroup mosaicItem;
    private List<CameraView> cameraViews;
    private AnalyticsTracker analytics;
    private User user;

    /**
     * Returns true when a click is already in progress, so the caller drops it. Otherwise it takes
     * the lock and returns false.
     */
    public boolean tryLockClick(){
        if(clickLocked){
            return true;
        }

        clickLocked = true;
        return false;
    }

    /**
     * A Handler created on a thread without a Looper throws, so in that case the lock is released
     * at once and is not left held.
     */
    public void unlockClickAfterDelay(int millis) {
        try{
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickLocked = false;
                }
            }, millis);
        }
        catch (Exception ex){
            clickLocked = false;
        }
    }

    /**
     * One listener is shared by every camera view. Only onReady, onResume and onDeviceSelected do
     * anything.
     */
    NoOpCallbacks cameraListener = new NoOpCallbacks() {

        @Override
        public void onReady() {
            retryLogin();
        }

        @Override
        public void onResume() {
            finish();
            super.onResume();
        }

        @Override
        public void onDeviceSelected(Subscription camera) {

            if(tryLockClick()) return;

            // Rebuilds a Camera2 from the Subscription by reading its fields back in the same
            // order used to build it in initCameras: id, name, currency, trial, active, period,
            // coupon, note.
            Camera2 remoteDevice = new Camera2();
            remoteDevice.setRemoteId(camera.getId());
            remoteDevice.setStreamName(camera.getName());
            remoteDevice.setTitle(camera.getCurrency());
            remoteDevice.setIsWebrtc(camera.isTrial());
            remoteDevice.setIsP2P(camera.isActive());
            remoteDevice.setPlan(camera.getPeriod());
            remoteDevice.setStreamUrl(camera.getCoupon());
            remoteDevice.setWebrtcData(camera.getNote());
            new CameraPermissionsTask(MosaicActivity.this, new CameraPermissionsTask.CameraSettingsListener() {
                @Override
                public void onSettingsLoaded(Camera2 camera) {
                    analytics.logAccess("mosaic_camera_tap");
                    openPlayer(MosaicActivity.this, camera);
                    unlockClickAfterDelay(2000);
                }

                @Override
                public void onError(Object message) {

                    // Being unauthorized closes the screen without releasing the lock. Other
                    // errors release it after two seconds and show a toast.
                    if (Utils.isUnauthorized(message)) {
                        if (Utils.activityIsActive(MosaicActivity.this)) {
                            finish();
                        }
                        return;
                    }

                    unlockClickAfterDelay(2000);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MosaicActivity.this, R.string.not_permission_view_camera, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }).loadSettings(remoteDevice, Boolean.FALSE);
        }

        @Override
        public void onListUpdated(List<RecordKind> list) {

        }

        @Override
        public void onStop() {

        }

        @Override
        public void onChatClick() {

        }

        @Override
        public void seekTo(long timeMillis) {

        }

        @Override
        public void onNextFrame() {

        }

        @Override
        public void setMuted(boolean muted) {

        }

        @Override
        public void setRecording(boolean recordingFlag) {

        }

    };

    /**
     * Each camera gets its own permission check. The player is configured and started only once
     * onSettingsLoaded is called for that camera.
     */
    private void initCameras(){

        // The gesture handler and image loader are built once and shared by every camera's
        // configuration.
        final SubscriptionRecord gestureHandler = new SubscriptionRecord(user.getUserId(), user.getToken(), user.getPermissions().getCanSeeTimeLine(), user.getPermissions().getCanSeeDownload());
        final ImageLoader imageLoader = ConfigAdapterHelper.getImageLoader(this);

        // At most as many cameras as there are views in the grid
        for (int i = 0; i < mosaicItem.getCameras().size() && i < cameraViews.size(); i++) {

            final Camera2 cam = mosaicItem.getCameras().get(i);
            final CameraView cameraView = cameraViews.get(i);

            new CameraPermissionsTask(this, new CameraPermissionsTask.CameraSettingsListener() {
                @Override
                public void onSettingsLoaded(Camera2 camera) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The settings can come back after the activity has been destroyed, so
                            // views are configured only while it is still active.
                            if (!Utils.activityIsActive(MosaicActivity.this)) {
                                return;
                            }
                            CameraConfig cameraSettings = new CameraConfig();
                            cameraSettings.setUrl("https://mobile-app.example");
                            cameraSettings.setZoomHelper(imageLoader);
                            cameraSettings.setAudioOn(false);
                            cameraSettings.setMirrored(false);
                            cameraSettings.setNightMode(false);
                            cameraSettings.setMotionAlert(false);
                            cameraSettings.setDualStream(false);
                            cameraSettings.setTimelapse(false);
                            cameraSettings.setGrid(true);
                            cameraSettings.setAutoRefresh(false);
                            cameraSettings.setAutoPlay(false);
                            cameraSettings.setMuted(true);
                            cameraSettings.setLandscape(true);
                            cameraSettings.setFlipped(true);
                            cameraSettings.setTimestamp(0L);
                            cameraSettings.setGestureHandler(gestureHandler);
                            cameraSettings.setDevice(new Subscription(cam.getRemoteId(), cam.getStreamName(), cam.getTitle(), cam.isWebrtc(), cam.isP2P(), cam.getPlan(), cam.getStreamUrl(), cam.getWebrtcData()));
                            cameraSettings.setBrand(CameraConfig.CameraBrand.DEFAULT);
                            cameraView.setVisibility(View.VISIBLE);
                            cameraView.setListener(cameraListener);
                            cameraView.setParameters(cameraSettings);
                            // onResume may already have run on this view before its parameters
                            // were set, and a paused activity skips that. A view configured while
                            // the activity is not resumed is paused here so it does not play in
                            // the background.
                            if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
                                cameraView.pause();
                        }
                    });
                }

                @Override
                public void onError(Object message) {
                    if (Utils.isUnauthorized(message)) {
                        retryLogin();
                        return;
                    }
                    // Shown once for each camera that fails, so several failures can show several
                    // dialogs.
                    showErrorDialog(getString(R.string.not_permission_view_camera));
                }
            }).loadSettings(cam);
        }
    }

    private void hideSystemUi() {
        if (getWindow() != null && getWindow().getDecorView() != null) {
            // Sets fullscreen immersive mode. onResume calls this again because the system can
            // clear these flags while the activity is away.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * Also covers cameraViews being null, which happens when onCreate returned early because there
     * were no extras.
     */
    private boolean hasCameraViews(){
        if(cameraViews != null && !cameraViews.isEmpty()){
            return true;
        }
        return false;
    }

    /**
     * Adds one vertical column of up to four views and recurses for the rest. For example, 6
     * cameras give a column of 4, then a column of 2. The zero width and 0.5 weight make columns
     * split the parent's space by weight. Views are added to cameraViews in column order, which
     * initCameras uses to pair them with cameras by index.
     */
    private void addCameraRow(int numberOfCameras ){
        int rowLimit;
        int remain = 0;

        if(numberOfCameras > 4){
            remain = numberOfCameras - 4;
            rowLimit = 4;
        }
        else{
            rowLimit = numberOfCameras;
        }

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.5f));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        for(int i = 0; i < rowLimit; i++){
            CameraView row = new CameraView(this);
            row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.5f));
            linearLayout.addView(row);
            cameraViews.add(row);
        }

        mosaicLayout.addView(linearLayout);

        if(remain > 0){
            addCameraRow(remain);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mosaic);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Bundle extras = getIntent().getExtras();

        // Without extras it returns without finishing, and the lifecycle methods see no views.
        if(extras == null){
            return;
        }

        analytics = new AnalyticsTracker(this);
        mosaicItem = (CameraGroup) extras.getSerializable("MOSAIC_ITEM");
        user = (User) extras.getSerializable("USER");

        if(mosaicItem == null || user == null) {
            finish();
            return;
        }
        cameraViews = new ArrayList<>();
        mosaicLayout = findViewById(R.id.linear_master_mosaic);

        int numberOfCameras = mosaicItem.getCameras().size();

        // The grid holds at most eight views, so at most two columns. initCameras also stops at
        // the number of views.
        if(numberOfCameras > 8){
            numberOfCameras = 8;
        }

        addCameraRow(numberOfCameras);
        hideSystemUi();
        initCameras();
        analytics.logAccess("mosaic_open");
    }

    @Override
    protected void onDestroy() {
        // Releases every view's player when the activity is destroyed.
        super.onDestroy();
        if(hasCameraViews()){
            for (int i = 0; i < cameraViews.size(); i++) {
                cameraViews.get(i).release();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(hasCameraViews()){
            for (int i = 0; i < cameraViews.size(); i++) {
                cameraViews.get(i).pause();
            }
        }
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume so the fullscreen flags are set again before the views
        // resume.
        hideSystemUi();
        super.onResume();

        if(hasCameraViews()){
            for (int i = 0; i < cameraViews.size(); i++) {
                cameraViews.get(i).resume();
            }
        }
    }
}
