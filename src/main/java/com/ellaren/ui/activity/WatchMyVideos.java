/*
 * Plays one recorded video or timelapse in a CameraView and lists it, followed by the other
 * timelapses of the same camera, in a RecyclerView. The video comes either as a serialized extra
 * from the app or as strings from a notification, and the notification path must pass a
 * SyncDataTask before playback starts. prepareVideo is the common path for the first load and for
 * each list selection: it configures the player, registers the download receiver once, loads
 * timeline info for timelapses and rebuilds the list head. Download, screenshot, share, rename and
 * timeline actions take a lock through checkAndLock and release it with unlockAfter, and storage
 * permission answers come back under request codes 1000 and 1001. The static accessors near the
 * end let this package's runnables and listeners reach the activity's private state.
 */
package com.ellaren.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.interactors.DownloadInteractor;
import com.ellaren.domain.model.Camera2;
import com.ellaren.domain.model.DetectionTimeline;
import com.ellaren.domain.model.User;
import com.ellaren.domain.model.Video;
import com.ellaren.domain.model.VideoCamera;
import com.ellaren.global.R;
import com.ellaren.ui.adapter.EmptyRecyclerView;
import com.ellaren.utils.AnalyticsTracker;
import com.ellaren.utils.ByteUtils;
import com.ellaren.utils.DialogHelper;
import com.ellaren.utils.LayoutManagers;
import com.ellaren.utils.StickyHeaderDecoration;
import com.ellaren.utils.TimeUtils;
import com.bumptech.glide.Glide;
import com.alvobex.controller.CameraConfig;
import com.alvobex.controller.CameraView;

import app.subscription.NoOpCallbacks;
import app.subscription.Subscription;
import app.subscription.SubscriptionRecord;

import app.data.access.TrialRepository;
import app.camera.tasks.CameraInfoLoader;
import app.tasks.CameraPermissionsTask;
import app.tasks.EventLogTask;
import app.tasks.SyncDataTask;
import app.adapter2.EventViewHolder;
import app.styles.ConfigAdapterHelper;
import app.styles.ImageLoader;
import records.RecordKind;
import videos.VideoListAdapter;

import app.contract.DataListener;
import app.contract.PositionListener;
import app.contract.SubmitListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class WatchMyVideos extends BaseActivity2 {
    private CameraView cameraView;
    private EmptyRecyclerView recyclerView;

    private AnalyticsTracker analytics;

    /**
     * Extra keys under which a notification passes the camera's fields, all as strings;
     * restoreFromBundle reads them with defaults.
     */
    private String keyCameraId = "cId";
    private String keyCameraTitle = "cTitle";
    private String keyCameraStreamName = "cStreamName";
    private String keyCameraSlug = "cSlug";

    /**
     * Extra keys for the notified video's fields, also strings; id, status, start and finish are
     * parsed to numbers, so a non-numeric value ends the activity.
     */
    private String keyDownloadId = "dId";
    private String keyDownloadTitle = "dTitle";
    private String keyDownloadType = "dType";
    private String keyDownloadStatus = "dStatus";
    private String keyDownloadStart = "dStart";
    private String keyDownloadFinish = "dFinish";
    private String keyDownloadCreatedDate = "dCreatedDate";
    private String keyDownloadUrl = "dURL";
    private String keyDownloadShotUrl = "dShotURL";
    /**
     * Set only by restoreFromBundle; onBackPressed uses it to open the base activity instead of
     * simply leaving when this screen is the task root.
     */
    private boolean fromNotification = false;

    /**
     * True when the video's type equals the AUTO_TIMELAPSE mode; recomputed by each prepareVideo
     * and read by onResume to skip resuming the player.
     */
    private boolean isTimelapse = false;
    private Video video;
    /**
     * Timelapses passed by the app; only entries with the current video's camera id are added to
     * the list.
     */
    private ArrayList<Video> timelapseList;
    /**
     * Number of same-camera timelapses put in the list on its first build; passed with the
     * selected id to the adapter and not recounted on later switches.
     */
    private int dailyCount;

    private EventViewHolder.ActionListener adapterListener;
    private ImageLoader cache;
    /**
     * Mixed list backing the adapter: index 0 is the playing video, then, if there are timelapses,
     * a string resource id used as a header, then the timelapse Video entries.
     */
    private ArrayList<Object> adapterItems = new ArrayList<>();
    private User account;

    // download
    private BroadcastReceiver downloadReceiver;
    private DownloadManager downloadManager;
    /**
     * Id returned by the last enqueue; the receiver queries only this id, so a newer download
     * replaces the one being watched.
     */
    private long downloadId;
    private boolean downloading = true;
    private String fileName = "";
    private String folder = Environment.DIRECTORY_DOWNLOADS;
    /**
     * Stays empty on Android 10 and later, so files land directly in Downloads; on older versions
     * downloadVideo fills it with an app-named subfolder.
     */
    private String subFolder = "";

    /**
     * Set only by the CameraInfoLoader callback for timelapses; openTimelineAt loads settings for
     * it and opens the player with it, so it stays null for other videos.
     */
    private Camera2 camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_my_videos);

        // keep screen on
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        analytics = new AnalyticsTracker(this);

        // load views
        cameraView = findViewById(R.id.my_video_view);
        recyclerView = findViewById(R.id.recycler_list);

        // load params
        Bundle bundle = getIntent().getExtras();
        // Without extras there is nothing to play; the return keeps the rest of onCreate from
        // running after finish.
        if (bundle == null) {
            finish();
            return;
        }

        // load adapter
        cache = ConfigAdapterHelper.getImageLoader(this);
        // The adapter is created here, before any video is set, so updateAdapterSelection does
        // nothing yet and the later prepareVideo call only refreshes it.
        setupAdapter();

        // Loaded before restoreFromBundle, which sends the user to retryLogin when this is null.
        account = TrialRepository.getTrial(this);

        // A "type" extra marks a launch from a notification; its fields are rebuilt from strings
        // and playback waits for the sync.
        if (bundle.getString("type") != null) {
            analytics.logAccess("rec_notification_acess");
            restoreFromBundle(bundle);
        }
        // from App
        else {
            video = (Video) getIntent().getSerializableExtra("video");
            try {
                // A differently typed extra throws here and leaves timelapseList null, which
                // prepareVideo treats as no timelapses.
                timelapseList = (ArrayList<Video>) getIntent().getSerializableExtra("listTimelapse");
            } catch (Exception e) {}
            // Loads the video right away; a null video from the intent makes prepareVideo finish
            // the activity.
            reloadVideo();
            analytics.logAccess("rec_access");
        }
    }

    /**
     * Builds the Video from notification strings. Missing numbers default to "0", and a
     * non-numeric value throws and closes the activity through the catch. Playback does not start
     * here; it waits for SyncDataTask to call back onSynced.
     */
    private void restoreFromBundle(Bundle bundle) {
        try {
            VideoCamera ca = new VideoCamera();
            video = new Video();
            ca.setId(Integer.parseInt(bundle.getString(keyCameraId, "0")));
            ca.setTitle(bundle.getString(keyCameraTitle, ""));
            ca.setStreamName(bundle.getString(keyCameraStreamName, ""));
            ca.setSlug(bundle.getString(keyCameraSlug, ""));

            video.setMyCamera(ca);
            video.setToken("");
            video.setId(Integer.parseInt(bundle.getString(keyDownloadId, "0")));
            video.setTitle(bundle.getString(keyDownloadTitle));
            video.setTypeVideo(bundle.getString(keyDownloadType, ""));
            video.setStatus(Integer.parseInt(bundle.getString(keyDownloadStatus, "0")));
            video.setStart(Long.parseLong(bundle.getString(keyDownloadStart, "0")));
            video.setFinish(Long.parseLong(bundle.getString(keyDownloadFinish, "0")));
            video.setCreatedDate(bundle.getString(keyDownloadCreatedDate, ""));
            video.setVideoUrl(bundle.getString(keyDownloadUrl, ""));
            video.setShotUrl(bundle.getString(keyDownloadShotUrl, ""));
            // Missing id extras default to "0" above, so either id being 0 means the notification
            // lacked them and the screen closes.
            if(video.getId() == 0 || video.getMyCamera().getId() == 0) {
                finish();
                return;
            }

            fromNotification = true;
            // Without a stored account the sync is skipped and the user goes to retryLogin.
            if (account != null) {
                // On sync the video is prepared on the UI thread. An unauthorized result
                // expires the session, and an error result closes the screen.
                new SyncDataTask(new DataListener() {
                    @Override
                    public void onSynced() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onTimelapseReady(WatchMyVideos.this);
                            }
                        });
                    }

                    @Override
                    public void onUnauthorized(String data) {
                        retryLogin();
                    }

                    @Override
                    public void onError(Object data) {
                        finish();
                    }
                }).execute(this);
            }
            else {
                retryLogin();
            }
        } catch (Exception ex) {
            finish();
        }
    }

    /**
     * Player callbacks: rotation requests for expanding and collapsing, tap analytics, and the
     * timeline jump from seekTo.
     */
    private NoOpCallbacks controllerListener = new NoOpCallbacks() {
        @Override
        public void onClose() {
            retryLogin();
        }

        @Override
        public void onNextFrame() {
            analytics.logTap("rec_expand_tap");
            // Forcing sensor landscape triggers onConfigurationChanged, which puts the player into
            // full screen and hides the list.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        @Override
        public void onPrevious() {
            // Portrait is forced first so the view returns to the list; after 5000 ms the request
            // goes back to SENSOR so rotation follows the device again.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }, 5000);
        }

        @Override
        public void setMuted(boolean isPlaying) {
            // True logs a play tap, false a pause tap.
            if (isPlaying) {
                if (WatchMyVideos.getAnalytics(WatchMyVideos.this) == null) return;
                WatchMyVideos.getAnalytics(WatchMyVideos.this).logTap("rec_play_tap");
            } else {
                if (WatchMyVideos.getAnalytics(WatchMyVideos.this) == null) return;
                WatchMyVideos.getAnalytics(WatchMyVideos.this).logTap("rec_pause_tap");
            }
        }

        @Override
        public void setRecording(boolean isVideoReady) {

        }

        @Override
        public void seekTo(long currentTime) {
            // While the lock is held the jump is dropped; otherwise openTimelineAt releases it
            // after 1000 ms in either of its callbacks.
            if (checkAndLock()) return;
            openTimelineAt(currentTime);
        }

        @Override
        public void onResume() {
            onBackPressed();
        }

        @Override
        public void onSnapshot() {
            super.onSnapshot();
            if (WatchMyVideos.getAnalytics(WatchMyVideos.this) == null) return;
            WatchMyVideos.getAnalytics(WatchMyVideos.this).logTap("rec_speed_tap");
        }

        @Override
        public void onStop() {

        }

        @Override
        public void onChatClick() {

        }

        @Override
        public void onReady() {
            Toast.makeText(WatchMyVideos.this, R.string.not_has_permission, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onDeviceSelected(Subscription s) {

        }

        @Override
        public void onListUpdated(List<RecordKind> recordList) {

        }
    };

    /**
     * Plays the current video through setParameters, as on first load or after a notification
     * sync.
     */
    private void reloadVideo() {
        prepareVideo(false);
    }

    /**
     * isNewVideoUrl chooses how the player receives the settings: false sends them with
     * setParameters for the first load, true with setNewVideoUrl when switchToVideo changes the
     * video.
     */
    private void prepareVideo(boolean isNewVideoUrl) {
        if (video == null) {
            finish();
            return;
        }

        // Example: a type equal to AUTO_TIMELAPSE's string gives true; an empty type fails the
        // Utils check and gives false without reaching equals.
        isTimelapse = !Utils.validateStringEmpty(video.getTypeVideo()) && video.getTypeVideo().equals(CameraConfig.RecordMode.AUTO_TIMELAPSE.toString());
        CameraConfig settings = new CameraConfig();
        settings.setUrl("https://mobile-app.example");
        settings.setGestureHandler(null);
        settings.setBrand(CameraConfig.CameraBrand.VIDEO);
        settings.setEnabled(false);
        settings.setAudioOn(true);
        settings.setMirrored(false);
        settings.setNightMode(false);
        settings.setMotionAlert(false);
        settings.setDualStream(false);
        settings.setLiveView(true);
        settings.setFullScreen(true);
        settings.setShowControls(true);
        settings.setTimelapse(true);
        settings.setLoop(true);
        // The video's start is the player's timestamp; captureScreenshot adds the playback
        // position to the same start.
        settings.setTimestamp(video.getStart());
        settings.setFisheye(false);
        settings.setFlipped(false);
        settings.setHasAudio(true);

        User user = TrialRepository.getTrial(this);
        // Without a stored user the player gets no device and the user goes to retryLogin, so the
        // settings built above go unused.
        if(user == null) { retryLogin(); return; }

        // The device is built from the video's fields, and the SubscriptionRecord replaces the
        // null handler set above with the user's id, token, and timeline and download permission
        // flags.
        settings.setDevice(new Subscription(video.getId(), video.getMyCamera().getStreamNameOrEmpty(), video.getTitle(), video.getVideoUrl(), video.getShot(), video.getTypeVideo()));
        settings.setGestureHandler(new SubscriptionRecord(user.getUserId(), user.getToken(), user.getPermissions().getCanSeeTimeLine(), user.getPermissions().getCanSeeDownload()));
        cameraView.setListener(controllerListener);
        if(!isNewVideoUrl) cameraView.setParameters(settings);
        else cameraView.setNewVideoUrl(settings);

        // Runs on each prepareVideo, but registerDownloadReceiver returns early once a receiver
        // exists, so registration happens once.
        registerDownloadReceiver();

        // update camera info
        if (isTimelapse) {
            // Only timelapses load camera info; its result supplies the timeline shown in the
            // player and the camera used by openTimelineAt.
            CameraInfoLoader task = new CameraInfoLoader(this, new SubmitListener() {
                @Override
                public void onUnauthorized() {
                    retryLogin();
                }

                @Override
                public void onError(Object object) {

                }

                @Override
                public void onNoPermission() {

                }

                @Override
                public void onCameraInfoLoaded(DetectionTimeline cameraInfo, Camera2 camera) {
                    // Results that arrive after the activity is inactive, or that lack data, are
                    // ignored; the camera is stored before the view update is posted to the UI
                    // thread.
                    if(!isActive()) return;
                    if(cameraInfo == null || camera == null) return;
                    WatchMyVideos.setCamera(WatchMyVideos.this, camera);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (WatchMyVideos.getCameraView(WatchMyVideos.this) != null) {
                                WatchMyVideos.getCameraView(WatchMyVideos.this).setTimelineInfo(cameraInfo);
                            }
                        }
                    });
                }
            });
            task.loadCamera(video.getId());
        }

        // refresh adapter
        if (adapterItems.size() == 0) {
            adapterItems.add(video);

            // lista de timelapses
            if (timelapseList != null && !timelapseList.isEmpty()) {
                dailyCount = 0;
                adapterItems.add(R.string.more_daily);
                for (Video item: timelapseList) {
                    // é a mesma camera
                    if (item.getMyCamera().getId() == video.getMyCamera().getId()) {
                        item.setItemList(true);
                        adapterItems.add(item);
                        dailyCount++;
                    }
                }
            }
        }
        else {
            // Later calls only replace the head with the new video, keeping the header, timelapse
            // entries and dailyCount from the first build.
            adapterItems.remove(0);
            adapterItems.add(0, video);
        }

        setupAdapter();
    }

    /**
     * On the first call builds the layout manager, action listener, adapter and sticky header
     * decoration, then marks the selection; on later calls it only marks the selection and
     * notifies the adapter that the data changed.
     */
    private void setupAdapter() {
        if(recyclerView.getAdapter() == null) {
            LayoutManagers.attachVerticalLayoutManager(this, recyclerView, true);
            adapterListener = new EventViewHolder.ActionListener() {
                @Override
                public void onPrintClick() {
                    if(cameraView != null) {
                        cameraView.getFirstScreenshot();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Without write permission the request uses code 1001 and
                            // onRequestPermissionsResult captures once it is granted; with it the
                            // capture runs now.
                            if(ContextCompat.checkSelfPermission(WatchMyVideos.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(WatchMyVideos.getStoragePermissions(), 1001);
                            }
                            else {
                                onCaptureRequested(WatchMyVideos.this);
                            }
                        }
                    });
                }

                @Override
                public void onDownloadClick() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Continues only when write access is already held; otherwise the
                            // request uses code 1000 and the download resumes from
                            // onRequestPermissionsResult.
                            if(WatchMyVideos.this.checkStoragePermission(1000)) {
                                retryCameraAccess(WatchMyVideos.this);
                            }
                        }
                    });
                }

                @Override
                public void onTitleClick() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Rename is dropped while another action holds the lock;
                            // showRenameDialog releases it after 1000 ms.
                            if(checkAndLock()) return;
                            onRenameRequested(WatchMyVideos.this);
                        }
                    });
                }

                @Override
                public void onShareClick() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            shareVideo();
                        }
                    });
                }
            };
            VideoListAdapter adapter = new VideoListAdapter(this, adapterItems, Glide.with(this), cache,
                    new PositionListener.ItemCallback() {
                        @Override
                        public void onItem(Video video) {
                            // selectVideo switches playback only when the tapped id differs from
                            // the current video's.
                            selectVideo(WatchMyVideos.this, video);
                        }
                    }, adapterListener);
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new StickyHeaderDecoration(recyclerView, adapter));
            // mark selected video
            updateAdapterSelection();
            return;
        }
        updateAdapterSelection();
        Utils.MyNotifyDataSetChanged(this, recyclerView);
    }

    /**
     * Skipped until the adapter exists and a video is set, as during the call from onCreate;
     * dailyCount goes along with the selected id.
     */
    private void updateAdapterSelection() {
        if (recyclerView != null && recyclerView.getAdapter() != null && video != null) {
            ((VideoListAdapter) recyclerView.getAdapter()).setSelectedVideo(video.getId(), dailyCount);
        }
    }

    private void enterFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // Full screen also hides the list, since setListVisible(true) sets it to GONE.
        setListVisible(true);
    }

    private void exitFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setListVisible(false);
    }

    /**
     * The flag works inversely to its name: true hides the list, false shows it.
     */
    private void setListVisible(boolean state) {
        recyclerView.setVisibility(state ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait leaves full screen and shows the list; landscape enters full screen and hides
        // it. The orientation requests from the player callbacks and onBackPressed end up here.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            cameraView.setFullScreenVideo(false);
            exitFullScreen();
        } else {
            cameraView.setFullScreenVideo(true);
            enterFullScreen();
        }
    }

    /**
     * Order matters for code 1001, whose answer checks only grantResults[0], the result for
     * READ_EXTERNAL_STORAGE.
     */
    private static String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Returns true only when write access is already held; otherwise it requests both permissions
     * and returns false, and the answer arrives at onRequestPermissionsResult under requestId.
     */
    public boolean checkStoragePermission(int requestId) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    PERMISSIONS,
                    requestId
            );
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1000: {
                // An empty result array means the request was interrupted, so nothing happens; the
                // download continues only if every permission was granted.
                if (grantResults.length > 0) {
                    boolean isPermitted = true;
                    for (int r: grantResults) {
                        if (r != PackageManager.PERMISSION_GRANTED) isPermitted = false;
                    }
                    if(isPermitted) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                retryCameraAccess(WatchMyVideos.this);
                            }
                        });
                    }
                }
                break;
            }
            case 1001: {
                // A refusal shows the permission-required toast instead of capturing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    captureScreenshot();
                } else {
                    Toast.makeText(this, R.string.permission_required, Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, back only returns to portrait and leaves full screen; the activity stays
        // open.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            exitFullScreen();
        } else {
            // close app and return to main activity
            if(isTaskRoot() && fromNotification) {
                finish();
                openBaseActivity();
            }
            else {
                // RESULT_OK lets a caller that started this screen for a result see a normal exit.
                setResult(Activity.RESULT_OK);
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Timelapse playback is not resumed here; other videos resume after the pause in onPause.
        if(!isTimelapse) cameraView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraView.release();
        try {
            if(downloadReceiver != null) unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
            // receiver was not registered
        }
    }

    /**
     * Reached from checkCameraAccess once DownloadInteractor approves; unlockAfter(2000) releases
     * the lock taken there.
     */
    private void startDownload() {
        if(!isActive()) return;
        Toast.makeText(this, R.string.init_download, Toast.LENGTH_SHORT).show();
        downloadVideo(video.getVideoUrl(), video.getTitle());
        unlockAfter(2000);
    }

    /**
     * Asks DownloadInteractor whether this video may be downloaded. The lock taken here is
     * released after success by startDownload, and after no-permission or error by
     * showToastMessage through showToast; each result is moved to the UI thread before touching
     * views.
     */
    private void checkCameraAccess() {
        if(checkAndLock()) return;
        new DownloadInteractor(this, video.getId(), new DownloadInteractor.DownloadListener() {
            @Override
            public void onComplete() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onDownloadAllowed(WatchMyVideos.this);
                    }
                });
            }

            @Override
            public void onNoPermission() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(WatchMyVideos.this, R.string.not_has_permission);
                    }
                });
            }

            @Override
            public void onUnauthorized() {
                retryLogin();
            }

            @Override
            public void onError(Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(WatchMyVideos.this, R.string.connection_error_simple);
                    }
                });
            }
        });
    }

    /* Start Download Task */
    public void downloadVideo(String url, String title) {
        try {
            if(!isActive()) return;
            analytics.logTap("rec_save_tap");
            downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            // If the system gives no DownloadManager, an error toast is shown and nothing is
            // queued.
            if(downloadManager == null) {
                showToastMessage(R.string.error_download);
                return;
            }
            // Worked example: a url ending in "/clip.mp4" and title "Garden" give ext ".mp4" and
            // fileName "Garden.mp4"; below API 29 the destination is Downloads/<app
            // name>/videos/Garden.mp4, otherwise Downloads/Garden.mp4.
            String ext = url.substring(url.lastIndexOf("."));
            fileName = title + ext;

            if (Build.VERSION.SDK_INT < 29) {
                subFolder = File.separator + getString(R.string.app_name) + File.separator + "videos";
            }

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setDestinationInExternalPublicDir(folder + subFolder, fileName);
            // The returned id is what the completion receiver later looks up.
            downloadId = downloadManager.enqueue(request);
        }
        catch (IllegalStateException ex) {
            // setDestinationInExternalPublicDir throws IllegalStateException when the public
            // directory cannot be used; that becomes an error toast.
            showToastMessage(R.string.error_download);
            if (downloading == true) {
                downloading = false;
            }

        }
    }


    private void registerDownloadReceiver() {
        // Prevents a second registration when prepareVideo runs again after a video switch.
        if (downloadReceiver != null) return;
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(!isActive()) return;
                if(WatchMyVideos.getDownloadManager(WatchMyVideos.this) == null) {
                    return;
                }
                String action = intent.getAction();
                DownloadManager.Query query = new DownloadManager.Query();
                // The status is looked up by the stored downloadId; with no matching row the
                // broadcast is ignored.
                query.setFilterById(WatchMyVideos.getDownloadId(WatchMyVideos.this));
                Cursor c = WatchMyVideos.getDownloadManager(WatchMyVideos.this).query(query);
                if (!c.moveToFirst()) {
                    c.close();
                    return;
                }
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int status = c.getInt(columnIndex);
                int columnReason = c.getColumnIndex(DownloadManager.COLUMN_REASON);
                int r = c.getInt(columnReason);
                c.close();

                // final status
                if (DownloadManager.STATUS_SUCCESSFUL == status) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onDownloadCompleted(WatchMyVideos.this);
                        }
                    });
                }
                else {
                    if(WatchMyVideos.isDownloading(WatchMyVideos.this)) WatchMyVideos.setDownloading(WatchMyVideos.this, false);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(WatchMyVideos.this, R.string.error_download);
                        }
                    });
                }
            }
        };
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from the system and this app.
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Each toast shown through here also releases the action lock after 2000 ms, which is how the
     * download error paths unlock.
     */
    private void showToastMessage(int message) {
        if(!isActive()) return;
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        unlockAfter(2000);
    }

    private void showOpenDownloadToast() {
        if(!isActive()) return;
        Toast.makeText(this, R.string.open_download, Toast.LENGTH_SHORT).show();
        unlockAfter(2000);
    }

    /**
     * Sends the playing video's URL as plain text through a chooser and logs a share event with
     * the video id and start; with no video or an empty URL it returns before sending.
     */
    public void shareVideo() {
        if(checkAndLock()) return;
        analytics.logTap("rec_share_tap");
        String shareUrl = "";
        String message = "";
        int cameraId = 0;
        long timestamp = 0;
        if(video != null) {
            shareUrl = video.getVideoUrl();
            message = getResources().getString(R.string.share_video);
            cameraId = video.getId();
            timestamp = video.getStart();
        }

        if(shareUrl.length() == 0) return;
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
        sendIntent.setType("text/plain");
        startActivityForResult(Intent.createChooser(sendIntent, message), 5050);
        new EventLogTask(this, EventLogTask.EventCategory.CAMERA)
                .execute(cameraId, EventLogTask.ShareAction.SHARE, timestamp);
        unlockAfter(1000);
    }

    /**
     * Checks camera settings through CameraPermissionsTask for the stored camera before opening
     * the player at currentTime. Both callbacks release the lock after 1000 ms; an unauthorized
     * error goes to retryLogin, and other errors show a no-permission toast while the activity is
     * active.
     */
    public void openTimelineAt(long currentTime) {
        CameraPermissionsTask task = new CameraPermissionsTask(this, new CameraPermissionsTask.CameraSettingsListener() {
            @Override
            public void onSettingsLoaded(Camera2 camera) {
                analytics.logTap("rec_timeline_tap");
                unlockAfter(1000);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the stored camera field, not the callback's argument.
                        openPlayerActivity(WatchMyVideos.this, WatchMyVideos.getCamera(WatchMyVideos.this), currentTime, true);
                    }
                });
            }

            @Override
            public void onError(Object object) {
                unlockAfter(1000);
                if(Utils.isUnauthorized(object)) {
                    WatchMyVideos.super.retryLogin();
                    return;
                }
                if(!isActiveFor("doNotHasPermission")) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(WatchMyVideos.this, R.string.not_permission_view_camera, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        task.loadSettings(camera);
    }

    /** rename */

    private void showRenameDialog() {
        // Builds a titled dialog holding one EditText prefilled with the current title;
        // RenameDialogListener wires the save button when the dialog shows.
        analytics.logTap("rec_edit_tap");
        AlertDialog.Builder alertDialogBuilder = DialogHelper.createTitledDialog(this, R.string.change_camera_title);
        ViewGroup container = DialogHelper.createVerticalLayout(this);
        EditText titleInput = DialogHelper.createEditText(this, video.getTitle(), R.string.new_title, new int[]{24, 24, 24, 24});

        container.addView(titleInput);
        alertDialogBuilder.setView(container);

        final AlertDialog dialog = alertDialogBuilder.create();

        dialog.setOnShowListener(new RenameDialogListener(this, titleInput, dialog));
        dialog.show();
        // The lock is released 1000 ms after the dialog appears, not when the title is saved.
        unlockAfter(1000);
    }

    /** capture screen shot */

    private void captureScreenshot() {
        // Saves the current frame as a PNG under Downloads/<app name>/moments and adds it to the
        // gallery.
        if(checkAndLock()) return;
        analytics.logTap("rec_shot_tap");

        Toast.makeText(this, R.string.wait_capturing_image, Toast.LENGTH_SHORT).show();

        try {
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + this.getString(R.string.app_name) + "/moments";
            File dir = new File(path);
            // Saving goes ahead if the folder exists as a directory or can be created; otherwise
            // only a failure toast is shown.
            boolean doSave = (dir.exists() && dir.isDirectory()) || dir.mkdirs();

            Toast toast = null;
            if (doSave) {
                String title = video.getTitle();
                // The frame's time is the video start plus the player position; the same sum is
                // logged as a print-screen event.
                String stamp = TimeUtils.formatTimestamp(video.getStart() + cameraView.getCurrentVideoPosition());
                EventLogTask task = new EventLogTask(getApplicationContext(), EventLogTask.EventCategory.CAMERA);
                task.execute(video.getId(), EventLogTask.ShareAction.PRINT_SCREEN, video.getStart() + cameraView.getCurrentVideoPosition());
                // The name is ByteUtils.encode of "title-stamp" plus ".png".
                String name = ByteUtils.encode(title + "-" + stamp) + ".png";
                String fullname = dir + "/" + name;
                FileOutputStream fOut = new FileOutputStream(fullname);
                try {
                    // PNG is lossless, so the quality argument 100 has no effect.
                    cameraView.getScreenshot().compress(Bitmap.CompressFormat.PNG, 100, fOut);

                    /*------- add to gallery ---------------*/
                    MediaScannerConnection.scanFile(this, new String[]{fullname}, new String[]{"image/png"}, null);
                    /*------- add to gallery -----------------*/

                    fOut.flush();
                } finally {
                    // Closing in finally releases the file even when compress or the scan throws;
                    // the outer catch then logs and shows the failure toast.
                    fOut.close();
                }

                toast = Toast.makeText(this, R.string.successfully_captured_image, Toast.LENGTH_SHORT);
            }
            else {
                toast = Toast.makeText(this, R.string.failed_to_capture_image, Toast.LENGTH_SHORT);
            }

            toast.show();
        }
        catch (Exception ex) {
            Log.e("WatchCameraActivity", "Failed to capture image");
            Toast.makeText(this, R.string.failed_to_capture_image, Toast.LENGTH_SHORT).show();
        }
        // Runs after 100 ms on each path past the lock check, failures included.
        unlockAfter(100);
    }

    /**
     * Switches playback to a tapped video with a different id. A fresh Video copies the fields, so
     * the list entry keeps itemList true while the playing copy has it false; prepareVideo(true)
     * then hands the player the new URL and replaces the list head.
     */
    private void switchToVideo(Video newVideo) {
        if (video.getId() != newVideo.getId()) {
            if (checkAndLock()) return;
            Video item = new Video();
            item.setId(newVideo.getId());
            item.setTitle(newVideo.getTitle());
            item.setDescription(newVideo.getDescription());
            item.setToken(newVideo.getToken());
            item.setShot(newVideo.getShot());
            item.setStart(newVideo.getStart());
            item.setFinish(newVideo.getFinish());
            item.setMyCamera(newVideo.getMyCamera());
            item.setStatus(newVideo.getStatus());
            item.setCreatedDate(newVideo.getCreatedDate());
            item.setVideoUrl(newVideo.getVideoUrl());
            item.setShotUrl(newVideo.getShotUrl());
            item.setTypeVideo(newVideo.getTypeVideo());

            item.setItemList(false);
            video = item;
            prepareVideo(true);
            // The lock is held for 2000 ms after the switch, blocking rapid taps on other items.
            unlockAfter(2000);
        }
    }

    /**
     * The static accessors and forwarders from here on give OnSuccessRunnable, the anonymous
     * listeners and other classes in this package access to private fields and methods.
     */
    static AnalyticsTracker getAnalytics(WatchMyVideos activity) {
        return activity.analytics;
    }

    static Camera2 getCamera(WatchMyVideos activity) {
        return activity.camera;
    }

    static CameraView getCameraView(WatchMyVideos activity) {
        return activity.cameraView;
    }

    static DownloadManager getDownloadManager(WatchMyVideos activity) {
        return activity.downloadManager;
    }

    static long getDownloadId(WatchMyVideos activity) {
        return activity.downloadId;
    }

    static boolean isDownloading(WatchMyVideos activity) {
        return activity.downloading;
    }

    static ArrayList<Object> getAdapterItems(WatchMyVideos activity) {
        return activity.adapterItems;
    }

    static ArrayList<Video> getTimelapseList(WatchMyVideos activity) {
        return activity.timelapseList;
    }

    static Video getVideo(WatchMyVideos activity) {
        return activity.video;
    }

    static void setCamera(WatchMyVideos activity, Camera2 camera) {
        activity.camera = camera;
    }

    static void setDownloading(WatchMyVideos activity, boolean downloading) {
        activity.downloading = downloading;
    }

    static void showToast(WatchMyVideos activity, int message) {
        activity.showToastMessage(message);
    }

    static void onDownloadCompleted(WatchMyVideos activity) {
        activity.showOpenDownloadToast();
    }

    static void onDownloadAllowed(WatchMyVideos activity) {
        activity.startDownload();
    }

    static void retryCameraAccess(WatchMyVideos activity) {
        activity.checkCameraAccess();
    }

    static void onRenameRequested(WatchMyVideos activity) {
        activity.showRenameDialog();
    }

    /**
     * By the time a rename succeeds the adapter exists, so setupAdapter only updates the selection
     * and notifies.
     */
    static void refreshAdapter(WatchMyVideos activity) {
        activity.setupAdapter();
    }

    /**
     * Called after a notification sync; plays the rebuilt video as a first load.
     */
    static void onTimelapseReady(WatchMyVideos activity) {
        activity.reloadVideo();
    }

    static void onCaptureRequested(WatchMyVideos activity) {
        activity.captureScreenshot();
    }

    static void selectVideo(WatchMyVideos activity, Video video) {
        activity.switchToVideo(video);
    }

    static String[] getStoragePermissions() {
        return PERMISSIONS;
    }

    /**
     * Takes over the rename dialog's positive button once it exists, so a click leaves the dialog
     * open until the new title is saved.
     */
    static class RenameDialogListener implements DialogInterface.OnShowListener {
        final WatchMyVideos activity;
        final EditText titleInput;
        final AlertDialog dialog;

        RenameDialogListener(WatchMyVideos activity, EditText titleInput, AlertDialog dialog) {
            this.activity = activity;
            this.titleInput = titleInput;
            this.dialog = dialog;
        }

        @Override
        public void onShow(DialogInterface dialogInterface) {
            // TitleSaveClickListener gets this object, and through it RenameCallback reaches the
            // activity and dialog via dialogListener.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new TitleSaveClickListener(this));
        }
    }
}
