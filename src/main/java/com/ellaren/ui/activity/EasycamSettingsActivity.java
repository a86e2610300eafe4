/*
 * Shows and edits the settings of one camera passed in the launching intent. For owners it
 * connects through the camera SDK, sends a batch of read requests after a delay, and turns the
 * replies arriving in receiveIOCtrlData into checked states, values and labels on the rows of a
 * SelectableListAdapter. Every user also gets push options loaded and saved through
 * CameraStatusTask. Row ids tie the pieces together: setupSettingsList creates rows by id, the
 * setters and the tap listener address them by id, and saveSettings reads them back by id. The
 * connection dialog and the settings timer are shared state that onDestroy closes and cancels.
 */
package com.ellaren.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.domain.model.Camera2;
import com.ellaren.domain.model.CameraEvent;
import com.ellaren.domain.model.PushSettings;
import com.ellaren.domain.model.Whitelabel;
import com.ellaren.global.R;
import com.ellaren.utils.AnalyticsTracker;
import com.ellaren.utils.ByteUtils;
import com.ellaren.utils.DialogHelper;
import com.ellaren.utils.DividerItemDecoration;
import com.ellaren.utils.WhiteLabelUtils;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.DeviceInfo;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MyCamera;
import com.tutk.IOTC.Packet;
import com.alvobex.player.CameraPlayer;
import com.zowee.CameraConnector;
import com.zowee.CameraDialogs;

import adapters.SelectableListAdapter;
import app.data.access.ItemRepository;
import app.data.access.ProfileRepository;
import receiver.FinishActivityReceiver;
import app.tasks.CameraLoader;
import app.tasks.CameraStatusTask;
import app.contract.DateContract;
import app.contract.ErrorContract;
import app.contract.ItemActionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Settings screen for one camera. Owners get device rows filled from camera replies delivered to
 * receiveIOCtrlData(); every user gets the two push rows, filled through onSettingsLoaded. Nothing
 * is written to the camera or the server until saveSettings runs.
 */
public class EasycamSettingsActivity extends BaseActivity2 implements IRegisterIOTCListener, DateContract {
    /**
     * Created in onCreate from the device's credentials; only owners connect it
     * (requestCameraSettings) and stop it (stopCameraStream).
     */
    private MyCamera camera;
    /**
     * Built from camera; its UID, view account, view password and channel index feed the
     * connection and every request.
     */
    private DeviceInfo deviceInfo;
    /**
     * Package access so the title and password save listeners can edit it in place; saveSettings
     * compares it with the stored copy.
     */
    Camera2 device;
    /**
     * Package access so TitleSaveClickListener can rename row 1.
     */
    SelectableListAdapter settingsAdapter;
    /**
     * The three strings come from intent extras and default to "", which setupSettingsList reads
     * as no firmware update.
     */
    private String version;
    private String addressUpdate;
    private String versionUpdate;
    private FinishActivityReceiver finishReceiver;
    private CameraDialogs firmwareUpdater;
    /**
     * Decides which rows exist and whether the camera is touched at all; false when the extra is
     * absent.
     */
    private boolean isOwner;
    /**
     * Backing list of the main adapter; row 7 is removed from it after a successful firmware
     * update.
     */
    private List<CameraEvent> settingItems;
    private AnalyticsTracker analyticsTracker;
    /**
     * Static, so it is shared by every instance; true between onStart and onStop.
     */
    public static boolean isVisible = false;


    /**
     * Set by showConnectionDialog and reset to null by closeConnectionDialog.
     */
    ProgressDialog connectionDialog;
    /**
     * Created once by toogleLoading and reused for every later toggle.
     */
    ProgressDialog loadingDialog;
    /**
     * Volatile because it is written on the UI thread and from a timer thread in the 38426 path,
     * and read in onDestroy.
     */
    private volatile Timer settingsTimer;

    public EasycamSettingsActivity() {
        // Starts empty; rows are added in setupSettingsList.
        this.settingItems = new ArrayList();
    }

    private void setDeviceLedStatus(final boolean isChecked) {
        // Each setter drops the update when isActiveFor reports the screen inactive; runOnUiThread
        // lets any thread call it while the adapter change runs on the UI thread.
        if (isActiveFor("setDeviceLedStatus")) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // 4 is the id given to the LED row in setupSettingsList.
                    EasycamSettingsActivity.this.settingsAdapter.setItemChecked(4, isChecked);
                }
            });
        }
    }

    private void setInvertedImage(final boolean isEnabled) {
        if (isActiveFor("setInvertedImage")) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // 5 is the id of the invert image row.
                    EasycamSettingsActivity.this.settingsAdapter.setItemChecked(5, isEnabled);
                }
            });
        }
    }

    private void setInfraredLedStatus(final boolean isChecked) {
        if (isActiveFor("setInfraredLedStatus")) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // 6 is the id of the infrared row.
                    EasycamSettingsActivity.this.settingsAdapter.setItemChecked(6, isChecked);
                }
            });
        }
    }

    private void setMirrorImage(final boolean isChecked) {
        if (isActiveFor("setMirrorImage")) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // 10 is the id of the mirror row.
                    EasycamSettingsActivity.this.settingsAdapter.setItemChecked(10, isChecked);
                }
            });
        }
    }

    private void setPushMovement(final boolean isChecked) {
        if (isActiveFor("setPushMovement")) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // 9 is the push movement row, which exists for every user.
                    EasycamSettingsActivity.this.settingsAdapter.setItemChecked(9, isChecked);
                }
            });
        }
    }

    private void setPushNeural(final boolean isChecked) {
        if (isActiveFor("setPushNeural")) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // 13 is the push neural row, which exists for every user.
                    EasycamSettingsActivity.this.settingsAdapter.setItemChecked(13, isChecked);
                }
            });
        }
    }

    private void setStatusAudio(final boolean pinned) {
        if (isActiveFor("setStatusAudio")) {
            runOnUiThread(new Runnable() {
                public void run() {
                    EasycamSettingsActivity.this.settingsAdapter.setItemChecked(11, pinned);
                }
            });
            // Also relabels row 11 so its text matches the new state.
            showAudioStatusToast(pinned);
        }
    }

    private void setFpsValue(final int value) {
        if (isActiveFor("setFpsValue")) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // Stored as the row's value; showChangeFpsDialog reads it back as the payload
                    // and saveSettings sends it to the camera.
                    EasycamSettingsActivity.this.settingsAdapter.setItemValue(12, value);
                }
            });
        }
    }

    private void showAudioStatusToast(final boolean isEnabled) {
        runOnUiThread(new Runnable() {
            public void run() {

                // Row 11 is created with an empty label, so this call gives it its only visible
                // text.
                String label = getResources().getString(isEnabled ? R.string.enabled_audio : R.string.disabled_audio);

                settingsAdapter.setItemLabel(11, label);

            }
        });
    }

    /**
     * messageRes is a string resource id. Cancelling leaves the whole screen with RESULT_CANCELED,
     * so a user who stops waiting also drops any edits.
     */
    private void showConnectionDialog(int messageRes) {
        // Called on the UI thread from onPostCreate and saveSettings, so the dialog is shown
        // directly without runOnUiThread.
        if (isActiveFor("ShowConnectionDialog")) {
            int theme = DialogHelper.getDialogTheme();
            connectionDialog = new ProgressDialog(this, theme);
            connectionDialog.setTitle(R.string.loading);
            connectionDialog.setCancelable(true);
            connectionDialog.setMessage(getResources().getString(messageRes));
            connectionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface d) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
            connectionDialog.show();
        }
    }

    private void closeConnectionDialog() {
        if (isActiveFor("closeConnectionDialog")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The null check plus the reset make repeated calls, such as from onDestroy
                    // after the 807 reply already closed it, do nothing.
                    if (connectionDialog != null) {
                        connectionDialog.dismiss();
                    }
                    connectionDialog = null;
                }
            });
        }
    }

    private void showCameraInformation(byte[] bytes) {
        if (isActiveFor("showCameraInformation")) {
            // Expects the reply to hold at least 16 bytes for this copy; a value read from offset
            // 32 becomes the version row after formatting by CameraDialogs.formatIpAddress.
            byte[] uidBytes = new byte[16];
            System.arraycopy(bytes, 0, uidBytes, 0, 16);
            final String serial = ByteUtils.toHexString(uidBytes);
            int firmwareVersion = Packet.byteArrayToInt_Little(bytes, 32);
            final String firmware = CameraDialogs.formatIpAddress(firmwareVersion);
            runOnUiThread(new Runnable() {

                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(EasycamSettingsActivity.this, DialogHelper.getDialogTheme());

                    builder.setTitle(R.string.camera_information);

                    builder.setPositiveButton(R.string.ok, null);

                    LayoutInflater inflater = getLayoutInflater();

                    View v = inflater.inflate(R.layout.dialog_easycam_device_info, null);

                    builder.setView(v);

                    final AlertDialog dialog = builder.create();

                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            // These rows use id 0, which the shared listener's switch sends to
                            // default, so tapping them does nothing.
                            List<CameraEvent> lista = new ArrayList<>();

                            lista.add(new CameraEvent(0, getResources().getString(R.string.model), serial, true));
                            lista.add(new CameraEvent(0, getResources().getString(R.string.version), firmware, true));

                            // Looked up in onShow, after the dialog has installed the inflated
                            // layout.
                            RecyclerView rc = dialog.findViewById(R.id.rc_infomation);

                            rc.setAdapter(new SelectableListAdapter(rc, lista, createSettingListener()));
                            rc.setLayoutManager(new LinearLayoutManager(EasycamSettingsActivity.this, RecyclerView.VERTICAL, false));
                        }
                    });
                    dialog.show();
                }
            });
        }
    }


    /**
     * Shared by the main list and the information dialog; the switch runs on the row id, not on
     * the row position.
     */
    private ItemActionListener createSettingListener() {
        return new ItemActionListener() {
            @Override
            public void onItemClick(CameraEvent item) {
                switch (item.getId()) {
                    case 1:
                        analyticsTracker.logTap("settingsSmartCam_title_tap");
                        showChangeCameraTitleDialog();
                        break;
                    case 2:
                        analyticsTracker.logTap("settingsSmartCam_pass_tap");
                        showChangeCameraPasswordDialog();
                        break;
                    // Requests device info and opens the loading dialog. The 817 case in
                    // receiveIOCtrlData shows the reply only while that dialog is still up, so
                    // cancelling it drops the reply.
                    case 3:
                        camera.sendIOCtrl(0,
                                816,
                                AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
                        toogleLoading();
                        break;
                    // This row exists only when a newer firmware version was passed in. After
                    // confirmation the update request carries addressUpdate. Progress comes back
                    // as 38425 and the end status as 38426 in receiveIOCtrlData.
                    case 7:
                        firmwareUpdater.showUpdatePrompt(versionUpdate, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                camera.sendIOCtrl(0,
                                        38423,
                                        AVIOCTRLDEFs.SMsgAVIoctrlUpdateReq.parseContent(deviceInfo.ChannelIndex, addressUpdate));
                            }
                        });
                        break;
                    // Toggle rows 9, 10, 4, 5 and 6 only log here; saveSettings later reads their
                    // checked state back from the adapter.
                    case 9:
                        analyticsTracker.logTap("settingsSmartCam_movement_tap");
                        break;
                    case 10:
                        analyticsTracker.logTap("settingsSmartCam_mirror_tap");
                        break;
                    case 4:
                        analyticsTracker.logTap("settingsSmartCam_led_tap");
                        break;
                    case 5:
                        analyticsTracker.logTap("settingsSmartCam_inverImage_tap");
                        break;
                    case 6:
                        analyticsTracker.logTap("settingsSmartCam_infrared_tap");
                        break;
                    case 11:
                        analyticsTracker.logTap("settingsSmartCam_audio_tap");
                        // Relabels row 11 from the row's current pinned state.
                        showAudioStatusToast(item.isPinned());
                        break;
                    case 12:
                        analyticsTracker.logTap("settingsSmartCam_fps_tap");
                        showChangeFpsDialog();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onItemProgressChanged(CameraEvent item) {

            }
        };
    }

    private void showChangeCameraTitleDialog() {
        if (isActiveFor("showChangeCameraTitleDialog")) {
            AlertDialog.Builder builder = DialogHelper.createTitledDialog(this, R.string.change_camera_title);

            ViewGroup layout = DialogHelper.createVerticalLayout(this);

            EditText input = DialogHelper.createEditText(this, device.getTitle(), R.string.new_title, new int[]{24, 24, 24, 24});

            layout.addView(input);

            builder.setView(layout);

            AlertDialog dialog = builder.create();

            // The save check for this dialog lives in TitleSaveClickListener, reached through
            // TitleDialogShowListener.
            dialog.setOnShowListener(new TitleDialogShowListener(this, input, dialog));
            dialog.show();
        }
    }

    private void showChangeCameraPasswordDialog() {
        if (isActiveFor("showChangeCameraPasswordDialog")) {
            AlertDialog.Builder builder = DialogHelper.createTitledDialog(this, R.string.change_camera_password);

            ViewGroup layout = DialogHelper.createVerticalLayout(this);

            // The three empty fields are validated by PasswordSaveClickListener, which only
            // changes the password held on device.
            EditText inputActualPass = DialogHelper.createEditText(this, "", R.string.insert_actual_password, new int[]{24, 24, 24, 24});

            EditText inputNewPass = DialogHelper.createEditText(this, "", R.string.insert_new_password, new int[]{24, 0, 24, 24});

            EditText inputConfirmPass = DialogHelper.createEditText(this, "", R.string.insert_confirm_password, new int[]{24, 0, 24, 24});

            // Password input type masks the typed characters in all three fields.
            inputActualPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            inputNewPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            inputConfirmPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            layout.addView(inputActualPass);
            layout.addView(inputNewPass);
            layout.addView(inputConfirmPass);

            builder.setView(layout);

            AlertDialog dialog = builder.create();
            dialog.setOnShowListener(new PasswordDialogShowListener(this, inputActualPass, dialog, inputNewPass, inputConfirmPass));

            dialog.show();
        }
    }

    private void showChangeFpsDialog() {
        isActiveFor("showChangeFpsDialog");
        final CharSequence[] values = new CharSequence[3];

        final ArrayList<String> fpsValues = new ArrayList<>();

        fpsValues.add("5");
        fpsValues.add("10");
        fpsValues.add("15");

        // Copies the three strings into values so they can serve as the dialog's item array.
        fpsValues.toArray(values);

        int theme = DialogHelper.getDialogTheme();

        AlertDialog.Builder builder = new AlertDialog.Builder(this, theme);

        builder.setTitle(R.string.change_fps);

        // Preselects the entry equal to row 12's current payload; if the payload is missing, not
        // an int, or not one of 5, 10 and 15, the exception or the failed match leaves index 0.
        // Example: payload 10 matches "10" at index 1.
        int selected = 0;
        try {
            int current = (int) settingsAdapter.getItemById(12).getPayload();
            for (int i = 0; i < fpsValues.size(); i++) {
                String value = fpsValues.get(i);
                if (value.equals(String.valueOf(current))) {
                    selected = i;
                    break;
                }
            }
        } catch (Exception ignored) {
        }
        builder.setSingleChoiceItems(values, selected, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only updates row 12; the camera receives the value when saveSettings runs.
                setFpsValue(Integer.parseInt(fpsValues.get(which)));
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    private void toogleLoading() {
        if (isActiveFor("toogleLoading")) {
            if (loadingDialog == null) {
                int theme = DialogHelper.getDialogTheme();
                loadingDialog = new ProgressDialog(this, theme);
                loadingDialog.setTitle(R.string.loading);
                loadingDialog.setMessage(getResources().getString(R.string.getting_info));
                loadingDialog.setCancelable(true);
            }
            // Each call flips visibility: the case 3 tap shows the dialog and the 817 reply hides
            // it again.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            } else {
                loadingDialog.show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_easycam_settings);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A bundle without a device closes the screen at once with RESULT_CANCELED.
            Camera2 receivedDevice = (Camera2) bundle.getSerializable("MYEASYCAMDEVICE");
            if (receivedDevice == null) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            device = receivedDevice;
            camera = new MyCamera(device.getTitle(), device.getStreamName(), device.getDeviceLogin(), device.getDevicePassword());
            deviceInfo = new CameraDialogs().buildDeviceInfo(camera);

            version = bundle.getString("MYVERSION", "");
            addressUpdate = bundle.getString("MYADDRESSUPDATE", "");
            versionUpdate = bundle.getString("MYVERSIONUPDATE", "");

            // Defaults to false, which hides every owner row and skips all camera traffic.
            isOwner = bundle.getBoolean("IS_CAMERA_OWNER", false);
        }
        this.analyticsTracker = new AnalyticsTracker(this);
        analyticsTracker.logAccess("settingsSmartCam_access");

        this.finishReceiver = new FinishActivityReceiver(this);

        // Registered for FINISH_ACTIVITY without exporting it to other apps; must stay paired with
        // the unregisterReceiver in onDestroy.
        registerReceiver(finishReceiver, new IntentFilter("FINISH_ACTIVITY"), Context.RECEIVER_NOT_EXPORTED);

        // Default result, so closing through back, the close icon or a cancelled dialog reports
        // cancellation unless a later path sets another result.
        setResult(RESULT_CANCELED);

        Toolbar customToolbar = (Toolbar) findViewById(R.id.inner_toolbar);
        customToolbar.setTitle(R.string.config);

        customToolbar.setTitleTextColor(getResources().getColor(R.color.gray_46));

        setSupportActionBar(customToolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setHomeAsUpIndicator(R.drawable.ic_close_dark);
        }
        Whitelabel macroBackground = ProfileRepository.getProfile(this);
        WhiteLabelUtils.applyStatusBarColor(this, macroBackground);
    }

    @Override
    protected void onResume() {
        // Publishes this camera's remote id in a static field of PlayerEasyCamActivity each time
        // the screen resumes.
        PlayerEasyCamActivity.currentCameraId = device.getRemoteId();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled before the stream stops, so a pending delayed request batch is
        // discarded instead of being sent afterwards.
        closeConnectionDialog();
        if (settingsTimer != null) {
            settingsTimer.cancel();
        }
        stopCameraStream();

        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);

        // Loads push settings for every user, with this activity as the callback; the result
        // arrives in onSettingsLoaded.
        new CameraStatusTask(this, this).execute(device.getRemoteId());

        if (isOwner) {
            // Only owners open a camera session; for them the device rows get filled from the
            // replies.
            requestCameraSettings();
        }

        // For owners this is closed by the 807 case in receiveIOCtrlData; for others, by onSettingsLoaded.
        showConnectionDialog(R.string.getting_info);

        setupSettingsList();

        // Created last; used by the firmware row tap and by the 38425 and 38426 replies.
        firmwareUpdater = new CameraDialogs(this);
    }

    private void requestCameraSettings() {
        try {
            // Repeats the owner check so the method can be called from any path without guarding.
            if (!isOwner)
                return;

            // Initialises the SDK's Camera class only when isInit reports it is not yet
            // initialised.
            if (!Camera.isInit()) {
                Camera.init();
            }

            // Registered before connecting so replies reach receiveIOCtrlData; stopCameraStream
            // removes it.
            camera.registerIOTCListener(this);

            // An open session is reused; otherwise the camera connects by UID and starts channel 0
            // with the view account and password.
            if (!camera.isSessionConnected()) {
                camera.connect(deviceInfo.UID);
                camera.start(0, deviceInfo.View_Account, deviceInfo.View_Password);
            }

            // Cancelling an earlier timer keeps a second call, such as the one after a firmware
            // update, from sending two batches.
            if (settingsTimer != null) {
                settingsTimer.cancel();
            }
            Timer timer = new Timer();
            settingsTimer = timer;
            // One-shot task that fires after 2000 ms and sends six read requests for deviceInfo's
            // channel index; each reply arrives separately in receiveIOCtrlData, and the task
            // cancels its own timer when done.
            timer.schedule(new TimerTask() {
                public void run() {
                    camera.sendIOCtrl(0,
                            38427,
                            AVIOCTRLDEFs.SMsgAVIoctrlGetEnableAudioReq.parseContent(deviceInfo.ChannelIndex));

                    camera.sendIOCtrl(0,
                            38432,
                            AVIOCTRLDEFs.SMsgAVIoctrlGetFpsReq.parseContent(deviceInfo.ChannelIndex));


                    camera.sendIOCtrl(0,
                            38400,
                            AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(deviceInfo.ChannelIndex));
                    camera.sendIOCtrl(0,
                            882,
                            AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(deviceInfo.ChannelIndex));
                    camera.sendIOCtrl(0,
                            38404,
                            AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(deviceInfo.ChannelIndex));

                    camera.sendIOCtrl(0,
                            806,
                            AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(deviceInfo.ChannelIndex));
                    timer.cancel();
                }
            }, 2000);
        } catch (Exception e) {
        }
    }

    /**
     * Builds the rows in display order. Rows 1, 2, 3, 4, 5, 6, 7, 10, 11 and 12 exist only for
     * owners, so code that reads them must stay on the owner path. Rows 9 and 13 always exist.
     */
    private void setupSettingsList() {
        RecyclerView recyclerView = findViewById(R.id.rc_settings);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 0));

        settingsAdapter = new SelectableListAdapter(recyclerView,
                settingItems,
                createSettingListener());

        settingsAdapter.setHasStableIds(true);

        recyclerView.setAdapter(settingsAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false) {

            @Override
            public boolean supportsPredictiveItemAnimations() {
                return true;
            }
        });

        // Owner rows come first in the list, in this order, followed by the push rows.
        if (isOwner) {
            settingItems.add(new CameraEvent(1, getResources().getString(R.string.change_camera_title), device.getTitle(), true));
            settingItems.add(new CameraEvent(2, getResources().getString(R.string.change_camera_password), "", true));
            settingItems.add(new CameraEvent(4, getResources().getString(R.string.camera_led), false, true));
            settingItems.add(new CameraEvent(5, getResources().getString(R.string.invert_image), false, true));
            settingItems.add(new CameraEvent(10, getResources().getString(R.string.mirror_image), false, true));
            settingItems.add(new CameraEvent(6, getResources().getString(R.string.infrared_sensor), false, true));
            // Created with an empty label; showAudioStatusToast fills it in.
            settingItems.add(new CameraEvent(11, "", false, false));
            settingItems.add(new CameraEvent(12, getResources().getString(R.string.change_fps), false, true, true, false));
        }
        settingItems.add(new CameraEvent(9, getResources().getString(R.string.push_movement), false, true));
        settingItems.add(new CameraEvent(13, getResources().getString(R.string.push_neural), false, true));

        if (isOwner) {
            settingItems.add(new CameraEvent(3, getResources().getString(R.string.camera_information), "", true));
            // Example: version "1.2" with versionUpdate "1.3" adds the row; versionUpdate "" or
            // equal to version leaves it out.
            if (!versionUpdate.equals("") && !version.equals(versionUpdate)) {
                settingItems.add(new CameraEvent(7, getResources().getString(R.string.update_firmware_ota), "", true));
            }
        }
    }

    private void stopCameraStream() {
        // Non-owners never registered the listener or connected, so there is nothing to stop.
        if (!isOwner)
            return;

        camera.unregisterIOTCListener(this);

        // Stops the channel given by deviceInfo.ChannelIndex.
        camera.stop(deviceInfo.ChannelIndex);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps entries from piling up when the menu is created again.
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.fullscreen_dialog_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Save closes the screen only through the CameraStatusTask callbacks; home closes at
            // once with RESULT_CANCELED.
            case R.id.action_save:
                saveSettings();
                break;
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNumber, int frameCount, int incompleteFrameCount) {
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int msgType, final byte[] data) {
        switch (msgType) {
            case 883: {
                // Byte 4 selects the orientation: 0 sets neither, 1 mirror only, 2 flip only, and
                // any other value both. Example: 3 falls to default, giving flip true and mirror
                // true.
                boolean flip = false;
                boolean mirror = true;
                switch (data[4]) {
                    case 0: //normal
                        mirror = false;
                        break;
                    case 1: //mirror
                        break;
                    case 2: //flip
                        flip = true;
                        mirror = false;
                        break;
                    default:
                        flip = true;
                        break;
                }
                setInvertedImage(flip);
                setMirrorImage(mirror);
                break;
            }
            case 38428:
                boolean isAudioMuted = false;
                if (data != null)
                    isAudioMuted = data[4] == 0x01;
                setStatusAudio(isAudioMuted);
                break;
            case 38433:
                // A null reply falls back to 15 before conversion through
                // CameraDialogs.getRefreshInterval; byte 4 is signed, so raw values above 127
                // arrive negative.
                int fps = 15;
                if (data != null) {
                    fps = data[4];
                }
                setFpsValue(CameraDialogs.getRefreshInterval(fps));
                break;
            case 807:
                closeConnectionDialog();
                break;
            case 38405:
                // The row is checked only when byte 4 is exactly 1.
                setInfraredLedStatus(1 == data[4]);
                break;
            case 38401:
                setDeviceLedStatus(1 == data[4]);
                break;
            case 817:
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    toogleLoading();
                    if (data != null && data.length > 0) {
                        showCameraInformation(data);
                    }
                }
                break;
            case 38425:
                // Byte 4 is the percentage. Updates run only while the updater's progress dialog
                // is showing: an indeterminate dialog is replaced through showLoading with the
                // update text, and 100 switches to the install text.
                byte percentage = data[4];
                if (firmwareUpdater.progressDialog != null && firmwareUpdater.progressDialog.isShowing()) {
                    if (firmwareUpdater.progressDialog.isIndeterminate()) {
                        runOnUiThread(new Runnable() {

                            public void run() {
                                firmwareUpdater.showLoading(getString(R.string.update_camera), false, false);
                            }
                        });
                    }
                    firmwareUpdater.progressDialog.setProgress(percentage);
                    if (percentage == 100) {
                        runOnUiThread(new Runnable() {

                            public void run() {
                                firmwareUpdater.showLoading(getString(R.string.install_new_version), true, false);
                            }
                        });
                    }
                }
                break;
            case 38426:
                // Byte 4 is signed: 0 to 127 take the success path, while 128 to 255 read as -128
                // to -1 and go to dismissProgressDialog(true, true). Example: raw 0xFF is -1.
                byte statusDevice = data[4];
                if (firmwareUpdater.progressDialog != null && firmwareUpdater.progressDialog.isShowing()) {
                    firmwareUpdater.dismissProgressDialog(true, false);
                    if (statusDevice >= 0) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                firmwareUpdater.showLoading(getString(R.string.finish_update), true, false);
                            }
                        });

                        (settingsTimer = new Timer()).schedule(new TimerTask() {
                            public void run() {
                                settingsTimer.cancel();
                                int quitCode;
                                try {
                                    // An exception from the reconnect finishes the screen with
                                    // whatever result is already set.
                                    quitCode = CameraConnector.connectByUid(deviceInfo.UID);
                                } catch (Exception e) {
                                    runOnUiThread(new Runnable() {

                                        public void run() {
                                            EasycamSettingsActivity.this.finish();
                                        }
                                    });
                                    return;
                                }
                                // Stopping first, then requesting, re-registers the listener and
                                // sends a fresh read batch.
                                stopCameraStream();
                                requestCameraSettings();
                                runOnUiThread(new Runnable() {

                                    public void run() {
                                        firmwareUpdater.dismissProgressDialog(true, false);
                                        AlertDialog.Builder builder = new AlertDialog.Builder(EasycamSettingsActivity.this, DialogHelper.getDialogTheme());
                                        DialogInterface.OnClickListener clickListener;
                                        // A non-negative connect code removes the firmware row and
                                        // closes with RESULT_FIRST_USER; a negative one shows the
                                        // offline message and closes with the current result.
                                        if (quitCode >= 0) {
                                            builder.setMessage(getString(R.string.ended_update));
                                            clickListener = new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    settingItems.remove(settingsAdapter.getItemById(7));
                                                    settingsAdapter.notifyDataSetChanged();
                                                    setResult(RESULT_FIRST_USER);
                                                    finish();
                                                }
                                            };
                                        } else {
                                            builder.setMessage(getString(R.string.offline_camera));
                                            clickListener = new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialog, int which) {
                                                    finish();
                                                }
                                            };
                                        }
                                        builder.setNegativeButton(R.string.close, clickListener);
                                        // Not cancelable, so the close button is the only way out
                                        // of this dialog.
                                        builder.setCancelable(false);
                                        builder.show();
                                    }
                                });
                            }
                        }, 3000L);
                        return;
                    }
                    firmwareUpdater.dismissProgressDialog(true, true);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void receiveChannelInfo(Camera camera, int channel, int result) {
    }

    @Override
    public void receiveSessionInfo(Camera camera, int state) {
    }

    @Override
    protected void onStart() {
        // Static flag, true while this screen is started.
        isVisible=true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        isVisible=false;
        super.onStop();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The back path keeps the RESULT_CANCELED set in onCreate unless another result was set.
        super.onBackPressed();
        return true;
    }

    public void saveSettings() {
        try {
            if (isOwner) {
                // Owners push device settings to the camera first; the push settings part below
                // runs for every user.
                showConnectionDialog(R.string.setting_info);

                CameraPlayer cameraPlayer = new CameraPlayer(camera, deviceInfo);

                // Stored copy fetched by remote id, used to detect title or password edits.
                Camera2 savedDevice = ItemRepository.getItemById(this, device.getRemoteId());

                // True when the edited title or password no longer matches the stored copy. A
                // device missing from the store skips the update.
                boolean titleInvalid = savedDevice != null && (!savedDevice.getTitle().equals(device.getTitle())
                        || !savedDevice.getDevicePassword().equals(device.getDevicePassword()));


                if (titleInvalid) {
                    ErrorContract errorListener = new ErrorContract() {
                        @Override
                        public void showResult(Camera2 result) {
                            // A successful update replaces device with the loader's result.
                            device = result;
                        }

                        @Override
                        public void onError(String message) {
                            // Only the title is reverted on error; an edited password stays on
                            // device.
                            device.setTitle(savedDevice.getTitle());
                            if (isActive()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(EasycamSettingsActivity.this, getResources().getString(R.string.error_title), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onUnauthorized() {
                            // Result 1800 is also used by onUnauthorized in the status callback
                            // below.
                            setResult(1800);
                            finish();
                        }
                    };
                    // Started only when the title or the password differs from the stored copy.
                    new CameraLoader(this, device, errorListener);
                }

                // These lookups rely on owner rows 4, 5, 10 and 6 built in setupSettingsList.
                CameraEvent ledSettings = settingsAdapter.getItemById(4);

                cameraPlayer.setLedEnabled(ledSettings.isPinned());

                CameraEvent flipSetting = settingsAdapter.getItemById(5);
                CameraEvent mirrorSetting = settingsAdapter.getItemById(10);

                // Flip and mirror are combined into one stream mode byte by
                // CameraDialogs.getStreamMode.
                byte streamMode = CameraDialogs.getStreamMode(flipSetting.isPinned(), mirrorSetting.isPinned());
                cameraPlayer.setOrientation(streamMode);

                CameraEvent infraredSettings = settingsAdapter.getItemById(6);

                cameraPlayer.setInfrared(infraredSettings.isPinned());

                // apply() runs after LED, orientation and infrared are set; audio and fps are sent
                // afterwards through their own calls.
                cameraPlayer.apply();


                CameraEvent audioOption = settingsAdapter.getItemById(11);
                // Audio and fps are sent only when the row's isMuted() is true; a pinned audio row
                // maps to 1, an unpinned one to 0.
                if (audioOption != null && audioOption.isMuted())
                    cameraPlayer.setAudio(audioOption.isPinned() ? 1 : 0);


                CameraEvent fpsOption = settingsAdapter.getItemById(12);
                if (fpsOption != null && fpsOption.isMuted())
                    cameraPlayer.setFps((int) fpsOption.getPayload());
            }
            PushSettings pushSettings = new PushSettings();

            pushSettings.setSettingsId(this.device.getRemoteId());
            // Rows 9 and 13 exist for every user, so these lookups hold on both paths.
            pushSettings.setPushMovement(this.settingsAdapter.getItemById(9).isPinned());
            pushSettings.setPushNeural(this.settingsAdapter.getItemById(13).isPinned());

            Intent result = new Intent();
            // The result intent is built before the task runs; onSettingsSaved returns it with
            // RESULT_OK.
            result.putExtra("MYEASYCAMDEVICE", device);

            // onSettingsSaved closes with RESULT_OK and the possibly renamed device. onUnauthorized
            // closes with 1800. onError only closes the dialog and keeps the screen open.
            new CameraStatusTask(this, new DateContract() {
                @Override
                public void onSettingsLoaded(PushSettings pushSettings) {

                }

                @Override
                public void onSettingsSaved(PushSettings pushSettings) {
                    closeConnectionDialog();
                    finishWithResult(result);
                }

                @Override
                public void onUnauthorized() {
                    closeConnectionDialog();
                    setResult(1800);
                    finish();
                }

                @Override
                public void onError(Object obj) {
                    closeConnectionDialog();
                }
            }
            ).execute(this.device.getRemoteId(), pushSettings);


        } catch (Exception e) {
            // Any exception just closes the dialog and leaves the screen open with its edits.
            closeConnectionDialog();
        }
    }

    @Override
    public void onSettingsLoaded(PushSettings pushSettings) {
        // The result is dropped when the screen is no longer active.
        if (!isActiveFor("loadingNotification")) {
            return;
        }
        setPushMovement(pushSettings.isPushMovement());
        setPushNeural(pushSettings.isPushNeural());
        // For owners the connection dialog stays up until the 807 reply closes it.
        if (!isOwner)
            closeConnectionDialog();
    }

    @Override
    public void onSettingsSaved(PushSettings pushSettings) {
    }

    @Override
    public void onError(Object obj) {
        // Posted to the UI thread because a Toast must be shown there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(EasycamSettingsActivity.this, getResources().getString(R.string.error_title), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onUnauthorized() {
        // Delegates to retryLogin from BaseActivity2.
        retryLogin();
    }

    public void finishWithResult(Intent result) {
        // Used by the save callback to return the device with RESULT_OK.
        setResult(RESULT_OK, result);
        finish();
    }

}
