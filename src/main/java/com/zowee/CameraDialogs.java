package com.zowee;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.ellaren.domain.model.Camera2;
import com.ellaren.ui.activity.BaseActivity2;
import com.ellaren.ui.activity.PlayerEasyCamActivity;
import com.tutk.IOTC.DeviceInfo;
import com.tutk.IOTC.MyCamera;

/**
 * The app's helper for its ZOWEE (TUTK) cameras: firmware-update dialogs, value formatting, the
 * DeviceInfo of a camera and opening the camera's player screen.
 */
public class CameraDialogs {
    private Activity activity;
    public ProgressDialog progressDialog;

    public CameraDialogs() {
    }

    public CameraDialogs(Activity activity) {
        this.activity = activity;
    }

    /** Dotted form of a packed version number, e.g. 0x01020304 gives "1.2.3.4". */
    public static String formatIpAddress(int value) {
        return (value >>> 24 & 255) + "." + (value >>> 16 & 255) + "." + (value >>> 8 & 255) + "." + (value & 255);
    }

    /** Frames per second as sent by the device (1 to 30; anything else is 15). */
    public static int getRefreshInterval(int fps) {
        return fps >= 1 && fps <= 30 ? fps : 15;
    }

    /** Orientation byte: 0 normal, 1 mirror, 2 flip, 3 both. */
    public static byte getStreamMode(boolean flip, boolean mirror) {
        return (byte) ((flip ? 2 : 0) | (mirror ? 1 : 0));
    }

    /** Distance of a sensor setting, in metres. */
    public static String getDistanceText(Context context, int progress) {
        return progress + " m";
    }

    public DeviceInfo buildDeviceInfo(MyCamera camera) {
        DeviceInfo info = new DeviceInfo();
        info.UID = camera.getUID();
        info.View_Account = camera.getAccount();
        info.View_Password = camera.getPassword();
        info.ChannelIndex = 0;
        return info;
    }

    /** Asks to install the version; on confirm the update's progress dialog shows, then onConfirm runs. */
    public void showUpdatePrompt(String version, final DialogInterface.OnClickListener onConfirm) {
        final String message = version;
        new AlertDialog.Builder(activity).setMessage(version).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showLoading(message, true, false);
                onConfirm.onClick(dialog, which);
            }
        }).setNegativeButton(android.R.string.cancel, null).show();
    }

    public void showLoading(String message, boolean indeterminate, boolean cancelable) {
        dismissProgressDialog(true, true);
        progressDialog = showProgressDialog(message, 100, indeterminate, cancelable);
        progressDialog.show();
    }

    public ProgressDialog showProgressDialog(String message, int max, boolean indeterminate, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setProgressStyle(indeterminate ? ProgressDialog.STYLE_SPINNER : ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(max);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    public void dismissProgressDialog(boolean dismiss, boolean clear) {
        if (progressDialog != null && dismiss && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (clear || dismiss) {
            progressDialog = null;
        }
    }

    /** Opens the camera's player screen, at a start time when not 0. */
    public void openPlayer(Activity activity, Camera2 device, long startTime) {
        Intent intent = new Intent(activity, PlayerEasyCamActivity.class);
        intent.putExtra("MYEASYCAMDEVICE", device);
        if (startTime != 0) {
            intent.putExtra("TIMESTARTNOTIFICATION", startTime);
        }
        activity.startActivityForResult(intent, BaseActivity2.PLAYER_REQUEST_CODE);
    }
}
