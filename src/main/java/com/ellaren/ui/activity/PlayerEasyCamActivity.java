/*
 * Reads the camera from the intent, builds one CameraConfig from that camera, the trial user and
 * the profile flags, and hands it to a CameraView that plays the camera and draws its timeline.
 * The view reports its buttons back through cameraListener, which routes them to the camera menu,
 * the alert sender, the chat screen and orientation changes. For the owner of a ZOWEE camera,
 * onCreate also opens a separate TUTK session to read the firmware and stores the version, plus
 * any update the server offers, in fields that the settings menu entry later passes on as extras.
 * The server tasks started here (alert, download, firmware lookup) all send an unauthorized answer
 * to retryLogin and report results through toasts posted to the UI thread. The view is resumed,
 * paused and released with the activity, and onDestroy also closes the firmware session if it
 * never answered.
 */
package com.ellaren.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.alvobex.controller.CameraConfig;
import com.alvobex.controller.CameraView;
import com.ellaren.domain.model.Camera2;
import com.ellaren.domain.model.User;
import com.ellaren.global.R;
import com.ellaren.utils.ByteUtils;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MyCamera;
import com.tutk.IOTC.Packet;
import com.zowee.CameraDialogs;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.callback2.DownloadCallback;
import app.calendar.CalendarListener;
import app.contract.PasswordDialogListener;
import app.contract.ResultListener;
import app.data.access.ProfileRepository;
import app.data.access.TrialRepository;
import app.download.DownloadTask;
import app.tasks.DeviceInfoTask;
import app.styles.ConfigAdapterHelper;
import app.subscription.NoOpCallbacks;
import app.subscription.Subscription;
import app.timedialog.TimePickerDialogFragment;
import com.ellaren.utils.RequestAsyncTask;
import records.RecordKind;

/**
 * The camera screen: the camera (MYEASYCAMDEVICE) live, with its timeline of recordings, opened
 * at TIMESTARTNOTIFICATION when given. The timeline's alert button sends a panic alert for the
 * camera, its chat button opens the chats, and the player's menu button lists the camera's
 * alerts, sharing and period download.
 */
public class PlayerEasyCamActivity extends BaseActivity2 {
    /** Remote id of the camera whose settings screen was opened last. */
    public static int currentCameraId;

    private CameraView cameraView;
    /**
     * Set once in onCreate and read without null checks afterwards, which holds because onCreate
     * finishes the activity when the extra is missing.
     */
    private Camera2 camera;
    /** The smart camera's firmware and, when the server has a newer one, its version and address. */
    private String version = "", versionUpdate = "", addressUpdate = "";
    /** The smart camera asked for its firmware, until it answers or the screen is destroyed. */
    private volatile MyCamera firmwareDevice;
    /**
     * Kept so onDestroy can unregister the same listener object that checkFirmware registered.
     */
    private IRegisterIOTCListener firmwareListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_easy_cam);

        // Read under the same key that CameraDialogs.openPlayer writes and that openMenuItem
        // passes on to the settings screen.
        camera = (Camera2) getIntent().getSerializableExtra("MYEASYCAMDEVICE");
        // Returning here leaves cameraView null, which is why onResume, onPause and onDestroy test
        // it before use.
        if (camera == null) {
            finish();
            return;
        }
        setTitle(camera.getTitle());

        // May be null, and the alert button's disabled flag below allows for that.
        User user = TrialRepository.getTrial(this);
        CameraConfig settings = new CameraConfig();
        settings.setUrl("https://mobile-app.example");
        settings.setBrand(brandOf(camera.getFactory()));
        settings.setDevice(new Subscription(camera.getRemoteId(), camera.getStreamName(), camera.getTitle(), camera.isWebrtc(),
                camera.isP2P(), camera.getPlan(), camera.getStreamUrl(), camera.getDeviceLogin(), camera.getDevicePassword()));
        settings.setZoomHelper(ConfigAdapterHelper.getImageLoader(this));
        // This is 0 when the intent has no start time, because openPlayer leaves the extra out
        // when the time is 0.
        settings.setTimestamp(getIntent().getLongExtra("TIMESTARTNOTIFICATION", 0L));
        // The timeline is enabled for owners and for shared cameras that include it.
        settings.setEnabled(camera.isOwner() || camera.isHasTimeline());
        settings.setLiveView(true);
        settings.setShowControls(true);
        settings.setFullScreen(true);
        settings.setHasAudio(true);
        settings.setPasswordCheckEnabled(true);
        settings.setAlertVisible(ProfileRepository.isPanicEnabled(this));
        // The checks run left to right, so a missing user or permissions object disables the alert
        // instead of throwing; only a user allowed to send a personal panic gets it enabled.
        settings.setAlertDisabled(user == null || user.getPermissions() == null || !user.getPermissions().getCanSendPersonalPanic());
        settings.setChatVisible(ProfileRepository.isChatEnabled(this));
        settings.setChatDisabled(!camera.isHasGroup());

        cameraView = findViewById(R.id.player_camera_view);
        cameraView.setListener(cameraListener);
        cameraView.setupWithTimeline(settings, true);
        cameraView.setParameters(settings);
        // Only owners of a ZOWEE camera get the firmware check, the same test that adds the
        // settings entry that shows its result.
        if (isSmartOwner()) {
            checkFirmware();
        }
    }

    /** The device settings are for the owner of a smart (TUTK) camera. */
    private boolean isSmartOwner() {
        // The constant's text is the receiver of equals, so a null factory gives false.
        return camera.isOwner() && CameraConfig.CameraBrand.ZOWEE.toString().equals(camera.getFactory());
    }

    /**
     * Asks the camera for its model and firmware (IOCTRL 816) and then the server for a newer
     * firmware of that model (DeviceInfoTask); the settings screen offers what was found.
     */
    private void checkFirmware() {
        // A MyCamera made only for this query, connected by the camera's stream name and logged in
        // with its device login and password.
        final MyCamera device = new MyCamera(camera.getTitle(), camera.getStreamName(), camera.getDeviceLogin(), camera.getDevicePassword());
        // Kept in the volatile field so onDestroy can close the device if it runs before the
        // answer; the listener and onDestroy each clear the field before closing.
        firmwareDevice = device;
        firmwareListener = new IRegisterIOTCListener() {
            @Override
            public void receiveIOCtrlData(Camera c, int channel, int type, byte[] data) {
                // Any other IOCTRL type, or a reply without data, is ignored and the session stays
                // open, still waiting.
                if (type != 817 || data == null) {
                    return;
                }
                // The first matching reply ends the query: the field is cleared so onDestroy skips
                // this device, and the listener is removed before the disconnect.
                firmwareDevice = null;
                device.unregisterIOTCListener(this);
                device.disconnect();
                version = CameraDialogs.formatIpAddress(Packet.byteArrayToInt_Little(data, 32));
                // Sends the first 16 reply bytes as uppercase hex along with the version. Only a
                // reported update fills versionUpdate and addressUpdate, so until then, or if the
                // server offers none, the settings screen receives empty strings.
                new DeviceInfoTask(PlayerEasyCamActivity.this, new PasswordDialogListener() {
                    @Override
                    public void onUnauthorized() {
                        retryLogin();
                    }

                    @Override
                    public void onFirmwareUpdateInfo(String model, String newVersion, String address) {
                        versionUpdate = newVersion;
                        addressUpdate = address;
                    }
                }).execute(ByteUtils.toHexString(Arrays.copyOf(data, 16)), version);
            }

            @Override
            public void receiveChannelInfo(Camera c, int channel, int state) {
            }

            @Override
            public void receiveFrameInfo(Camera c, int channel, long bitRate, int frameRate, int onlineNumber, int frameCount, int incompleteFrameCount) {
            }

            @Override
            public void receiveSessionInfo(Camera c, int state) {
            }

            @Override
            public void receiveFrameData(Camera c, int channel, Bitmap bitmap) {
            }
        };
        // The listener is registered before connect, start and the request, so the reply has
        // somewhere to go; the device-info request goes out on channel 0.
        device.registerIOTCListener(firmwareListener);
        device.connect(camera.getStreamName());
        device.start(0, camera.getDeviceLogin(), camera.getDevicePassword());
        device.sendIOCtrl(0, 816, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
    }

    /**
     * Linear search over the brand constants by their text; an unknown or null factory gives
     * DEFAULT.
     */
    private static CameraConfig.CameraBrand brandOf(String factory) {
        for (CameraConfig.CameraBrand brand : CameraConfig.CameraBrand.values()) {
            if (brand.toString().equals(factory)) {
                return brand;
            }
        }
        return CameraConfig.CameraBrand.DEFAULT;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null only when onCreate finished early for a missing camera.
        if (cameraView != null) {
            cameraView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cameraView != null) {
            cameraView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cameraView != null) {
            cameraView.release();
        }
        // Copied to a local so that the null test and the close use the same device even if the
        // listener clears the field in between.
        MyCamera device = firmwareDevice;
        if (device != null) {
            firmwareDevice = null;
            device.unregisterIOTCListener(firmwareListener);
            device.disconnect();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both menu screens start with request code 1, but only the result code is tested, so any
        // returning screen with 1800 leads to retryLogin.
        if (resultCode == 1800) {
            retryLogin();
        }
    }

    /**
     * The alert countdown ended: a panic alert for this camera goes to the server.
     */
    private void sendAlert() {
        // Sends the camera's remote id and three empty strings; each outcome is shown through
        // showToast, which posts to the UI thread.
        new RequestAsyncTask(new ResultListener() {
            @Override
            public void onSent() {
                showToast(R.string.player_alert_sent);
            }

            @Override
            public void onUnauthorized() {
                retryLogin();
            }

            @Override
            public void onSendFailed(Object error) {
                showToast(R.string.panic_alert_not_sent);
            }
        }).execute(this, camera.getRemoteId(), "", "", "");
    }

    private void showToast(final int message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The answer can arrive after the user has left, so the toast shows only while
                // isActive is true.
                if (isActive()) {
                    Toast.makeText(PlayerEasyCamActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The camera's menu: push alerts, sharing (owner) and the download of a period (when
     * allowed).
     */
    private void showCameraMenu() {
        // Items hold string resource ids, which serve both as labels and, in openMenuItem, to tell
        // which entry was picked, so the order of the entries matters nowhere else.
        final List<Integer> items = new ArrayList<>();
        if (isSmartOwner()) {
            items.add(R.string.player_menu_settings);
        }
        items.add(R.string.player_menu_alerts);
        if (camera.isOwner()) {
            items.add(R.string.share_camera);
        }
        // Download appears for owners and for shares that allow it; the alerts entry always
        // appears.
        if (camera.isOwner() || camera.isHasDownload()) {
            items.add(R.string.player_menu_download);
        }
        CharSequence[] labels = new CharSequence[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = getString(items.get(i));
        }
        // which is the index into labels, and labels match items one to one.
        new AlertDialog.Builder(this).setTitle(camera.getTitle()).setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openMenuItem(items.get(which));
            }
        }).show();
    }

    private void openMenuItem(int item) {
        if (item == R.string.player_menu_settings) {
            // The static field is set before the settings screen starts, so it holds the id of the
            // camera opened last.
            currentCameraId = camera.getRemoteId();
            Intent intent = new Intent(this, EasycamSettingsActivity.class);
            intent.putExtra("MYEASYCAMDEVICE", camera);
            intent.putExtra("IS_CAMERA_OWNER", camera.isOwner());
            // These values are whatever the firmware check has reached when the entry is picked;
            // they are empty strings if it has not answered yet.
            intent.putExtra("MYVERSION", version);
            intent.putExtra("MYADDRESSUPDATE", addressUpdate);
            intent.putExtra("MYVERSIONUPDATE", versionUpdate);
            startActivityForResult(intent, 1);
        } else if (item == R.string.player_menu_alerts) {
            Intent intent = new Intent(this, CameraConfigActivity.class);
            // These extras are Parceler-wrapped, unlike the plain extras of the other two screens.
            intent.putExtra("camera_id", Parcels.wrap(camera.getRemoteId()));
            intent.putExtra("camera_name", Parcels.wrap(camera.getTitle()));
            intent.putExtra("camera_owner", Parcels.wrap(camera.isOwner()));
            startActivityForResult(intent, 1);
        } else if (item == R.string.share_camera) {
            Intent intent = new Intent(this, SharedCameraActivity.class);
            intent.putExtra("id_camera", camera.getRemoteId());
            startActivity(intent);
        } else if (item == R.string.player_menu_download) {
            showDownloadPicker();
        }
    }

    /**
     * Picks a period around the timeline's time and a title; the server then makes a video of the
     * camera's recordings in that period.
     */
    private void showDownloadPicker() {
        // The picker starts from the timeline's current position, or from now when the view
        // reports none.
        Calendar time = cameraView.getCurrentPosition() != null ? cameraView.getCurrentPosition() : Calendar.getInstance();
        TimePickerDialogFragment.newInstance(time, getString(R.string.player_menu_download), getString(R.string.player_download_start),
                getString(R.string.player_download_end), getString(R.string.ok), getString(R.string.cancel), getString(R.string.player_back),
                getString(R.string.player_download_next), getString(R.string.empty_edittext), 10, true, new DownloadRangeListener(this))
                .show(getSupportFragmentManager(), "download");
    }

    /**
     * Package-private so the static DownloadRangeListener can call it with the picked title and
     * period, which are sent as epoch milliseconds.
     */
    void requestDownload(String title, Calendar start, Calendar end) {
        new DownloadTask(new DownloadCallback() {
            @Override
            public void onUnauthorized() {
                retryLogin();
            }

            @Override
            public void onSuccess() {
                showToast(R.string.player_download_requested);
            }

            @Override
            public void onError(String message) {
                // Errors and permission refusals both show the server's own text as a toast.
                showMessage(message);
            }

            @Override
            public void onPermissionDenied(String message) {
                showMessage(message);
            }
        }).execute(this, camera.getRemoteId(), title, start.getTimeInMillis(), end.getTimeInMillis());
    }

    private void showMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isActive()) {
                    Toast.makeText(PlayerEasyCamActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Kept apart from the activity so the picker can hold it (the picker's listener is
     * Serializable); the activity is not serialized with it.
     */
    static class DownloadRangeListener implements CalendarListener.CalendarRangeListener {
        /**
         * After the picker's listener is serialized and restored this is null, and onRangeSelected
         * then does nothing.
         */
        private final transient PlayerEasyCamActivity activity;

        DownloadRangeListener(PlayerEasyCamActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClear() {
        }

        @Override
        public void onRangeSelected(String text, Calendar start, Calendar end) {
            if (activity != null) {
                activity.requestDownload(text, start, end);
            }
        }
    }

    /**
     * The view reports its buttons and states through these callbacks; the empty ones are events
     * this screen ignores.
     */
    private final NoOpCallbacks cameraListener = new NoOpCallbacks() {
        /** The server refused the timeline (403). */
        @Override
        public void onReady() {
            showToast(R.string.not_permission_view_camera);
        }

        /** The session is gone (401). */
        @Override
        public void onClose() {
            retryLogin();
        }

        /** Back button. */
        @Override
        public void onResume() {
            finish();
        }

        /** Full screen on. */
        @Override
        public void onNextFrame() {
            // Full screen follows the sensor in landscape (either side), and leaving it returns to
            // sensor portrait; the view is told separately so its layout matches.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            cameraView.setFullScreen(true);
        }

        /** Full screen off. */
        @Override
        public void onPrevious() {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            cameraView.setFullScreen(false);
        }

        /** Menu button. */
        @Override
        public void onRetry() {
            showCameraMenu();
        }

        /** The alert countdown ended (the current frame is kept in cameraView.getScreenshot()). */
        @Override
        public void onAlertCountdownEnd() {
            sendAlert();
        }

        /** Chat button. */
        @Override
        public void onChatClick() {
            startActivity(new Intent(PlayerEasyCamActivity.this, ChatListActivity.class)
                    .putExtra("CAMERA_ID", camera.getRemoteId()).putExtra("CAMERA_TITLE", camera.getTitle()));
        }

        @Override
        public void onStop() {
        }

        @Override
        public void setMuted(boolean muted) {
        }

        @Override
        public void setRecording(boolean recording) {
        }

        @Override
        public void seekTo(long position) {
        }

        @Override
        public void onDeviceSelected(Subscription subscription) {
        }

        @Override
        public void onListUpdated(List<RecordKind> recordList) {
        }
    };
}
