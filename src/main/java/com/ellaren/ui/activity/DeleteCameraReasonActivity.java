/*
 * Walks the user through choosing why a camera is being deleted, then deletes it. An intro
 * fragment and later reason fragments all report picks to one shared listener, which stores the
 * reason id and text and opens the next step. Each step fragment is added to the back stack under
 * a tag equal to its step number, so the cancel button can pop back by that name. Confirming with
 * a valid reason runs an extra device call for one brand first, then sends the delete command. On
 * success the activity finishes with RESULT_OK.
 */
package com.ellaren.ui.activity;

import app.data.access.ProfileRepository;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.contract.TextContract;
import app.device.DeviceApi;
import app.device.DeviceCode;
import app.device.DeviceCodeParser;
import app.tasks.CameraCommand;
import app.tasks.RadioSelectionListener;

import app.callback3.CameraActionCallback;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.interactors.CameraBrand;
import com.ellaren.domain.model.Camera2;
import com.ellaren.domain.model.CameraDeletionReason;
import com.ellaren.global.R;
import com.ellaren.utils.WhiteLabelUtils;

import deletion.DeleteIntroFragment;
import deletion.DeleteReasonDetailFragment;
import deletion.DeleteReasonPrimaryFragment;

public class DeleteCameraReasonActivity extends Activity {

    /**
     * Step number of the fragment shown last. showFragment sets it, and the cancel and OK handlers
     * read it.
     */
    private int currentStep;
    private final int stepIntro = 0;
    private final int stepReasonOne = 1;
    private final int stepReasonTwo = 2;
    private final int stepReasonThree = 3;

    /**
     * True while a reason step is on screen. It decides whether cancel leaves the activity or goes
     * back one step.
     */
    private boolean stepShown;
    private TextView cancelButton;
    private TextView okButton;

    private Camera2 cameraDevice;

    /**
     * Free-text reason from the step fragments; empty until onNameSelected is called.
     */
    private String reason;
    /**
     * Reason id from the fragments; 0 means nothing chosen, and the OK button ignores taps until
     * it changes.
     */
    private int selectedReason;

    private RelativeLayout fatherLayout;

    public DeleteCameraReasonActivity() {
        stepShown = false;
        currentStep = 0;
        reason = "";
        selectedReason = 0;
    }

    /**
     * Shared by every step fragment, so one pick both moves the flow forward and records the
     * choice. Id 2 opens the primary list, id 1 opens step 3 and id 7 opens step 2. Any other id
     * only records the choice.
     */
    private RadioSelectionListener.IdNameListener stepListener =  new RadioSelectionListener.IdNameListener() {
        @Override
        public void onIdSelected(int id) {
            if (id == 2) {
                showPrimaryStep();
            } else if (id == 1) {
                showReasonThreeStep();
            } else if (id == 7) {
                showReasonTwoStep();
            }
            selectedReason = id;
        }

        @Override
        public void onNameSelected(String name) {
            reason = name;
        }
    };

    /**
     * The parent layout's width is read at call time, after layout, and handed to the fragment.
     */
    private void showReasonFragment(int step) {
        DeleteReasonDetailFragment reasonFragment = new DeleteReasonDetailFragment();
        reasonFragment.setListener(stepListener);
        reasonFragment.setParentWidth(fatherLayout.getWidth());
        showFragment(reasonFragment, step);
    }

    private void showPrimaryFragment() {
        DeleteReasonPrimaryFragment primaryFragment = new DeleteReasonPrimaryFragment();
        primaryFragment.setListener(stepListener);
        primaryFragment.setParentWidth(fatherLayout.getWidth());
        showFragment(primaryFragment, stepReasonOne);
    }

    /**
     * For the brand named in the check, the stream name must parse into a device code and the
     * device call must succeed before the delete request is sent. Its error and offline paths only
     * release the click lock. Every other camera goes straight to sendDeleteRequest.
     */
    private void deleteCamera() {
        if (cameraDevice.getFactory().equals(CameraBrand.INTELBRAS_IC3.toString())) {
            DeviceCode deviceCode = DeviceCodeParser.parse(cameraDevice.getStreamName());
            if (deviceCode != null) {
                DeviceApi.deleteDeviceSafe(this, deviceCode.getCode(), new CameraActionCallback() {
                    @Override
                    public void onSuccess(Camera2 camera) {
                        sendDeleteRequest(cameraDevice);
                    }
                    @Override
                    public void onError() {
                        Utils.clickButtonReleased(1000, "DeleteCamera");
                    }
                    @Override
                    public void onDeviceOffline() {
                        Utils.clickButtonReleased(1000, "DeleteCamera");
                    }
                });
            }
        } else {
            sendDeleteRequest(cameraDevice);
        }
    }

    /**
     * The command carries both the reason id and the reason text. The error path touches the UI
     * only while the activity is still active.
     */
    private void sendDeleteRequest(Camera2 camera) {
        // onError is the failure path and onCameraDeleted the success path. Both release the click
        // lock.
        new CameraCommand(this, camera, selectedReason, reason, new TextContract() {
            @Override
            public void onError(String s) {
                if (Utils.activityIsActive(DeleteCameraReasonActivity.this)) {
                    Utils.clickButtonReleased(1000, "DeleteCamera");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DeleteCameraReasonActivity.this, R.string.error_title, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onCameraDeleted(Object object) {
                Utils.clickButtonReleased(1000, "DeleteCamera");
                // Tells the caller that the camera was deleted before this screen closes.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Looks up the fragment for the current step by its tag. Only a visible detail fragment is
     * asked to show that a reason is required.
     */
    private void refreshStepFragment() {
        Fragment fragment = getFragmentManager().findFragmentByTag(String.valueOf(currentStep));
        if (fragment != null && fragment.isVisible() && fragment instanceof DeleteReasonDetailFragment) {
            DeleteReasonDetailFragment reasonThree = (DeleteReasonDetailFragment) fragment;
            reasonThree.showReasonRequired();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_camera_reason);

        cancelButton = (TextView)findViewById(R.id.btn_cancel);
        okButton = (TextView)findViewById(R.id.btn_ok);
        fatherLayout=(RelativeLayout)findViewById(R.id.relative_father);

        // Cancel and OK get the text color from the stored profile.
        WhiteLabelUtils.applyWhiteLabelTextColor(cancelButton, ProfileRepository.getProfile(this));
        WhiteLabelUtils.applyWhiteLabelTextColor(okButton, ProfileRepository.getProfile(this));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            cameraDevice = (Camera2) extras.getSerializable("camera_device");
        }

        // Without a camera in the extras there is nothing to delete, so the activity ends as
        // canceled before any listener or fragment is set up.
        if (cameraDevice != null) {
            new CameraDeletionReason();
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the intro, cancel closes the activity. Inside a step it clears the chosen
                // reason and pops that step's back-stack entry and everything above it.
                if (!stepShown) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                } else {
                    hideKeyboard();
                    reason = "";
                    selectedReason = 0;
                    String step = "";
                    switch (currentStep) {
                        case 1:
                            cancelButton.setText(R.string.cancel_uppercase);
                            step = String.valueOf(stepReasonOne);
                            stepShown = false;
                            break;
                        // From step 2, which is opened from the primary list, going back returns
                        // to step 1. The button stays "back" and stepShown stays true.
                        case 2:
                            currentStep = 1;
                            step = String.valueOf(stepReasonTwo);
                            break;
                        case 3:
                            currentStep = -1;
                            step = String.valueOf(stepReasonThree);
                            cancelButton.setText(R.string.cancel_uppercase);
                            stepShown = false;
                            break;
                    }
                    getFragmentManager().popBackStack(step, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until a reason id has been picked. Ids 1 and 7 need free text:
                // with empty text the click lock is released and the fragment shows the required
                // hint. Id 2 only opens a sub-list, so it never deletes by itself.
                if (selectedReason != 0){
                    if (Utils.isClickBlocked("DeleteCamera")) return;
                    boolean isEmpty = Utils.validateStringEmpty(reason);
                    if ((selectedReason == 1 || selectedReason == 7) && isEmpty) {
                        Utils.clickButtonReleased(1, "DeleteCamera");
                        refreshStepFragment();
                    }else if(selectedReason == 2){
                        Utils.clickButtonReleased(1, "DeleteCamera");
                    }else {
                        deleteCamera();
                    }
                }
            }
        });

        // The intro is always the first fragment, tagged with step 0.
        DeleteIntroFragment fragmentDeleteIntro = new DeleteIntroFragment();
        fragmentDeleteIntro.setListener(stepListener);
        showFragment(fragmentDeleteIntro, stepIntro);
    }

    /**
     * The focus check is done again inside the runnable because the activity may start finishing
     * or lose focus before it runs.
     */
    public void hideKeyboard() {
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing() && getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                }
            });
        }
    }

    /**
     * Skips a step whose tag is already present, so a repeated pick cannot stack the same step
     * twice. The tag and back-stack name are the same string, which popBackStack in the cancel
     * handler relies on. currentStep changes only when the fragment is actually shown.
     */
    public void showFragment(Fragment fragment, int step){
        if (getFragmentManager().findFragmentByTag(String.valueOf(step)) == null && Utils.activityIsActive(this)) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_delete, fragment, String.valueOf(step));
            transaction.addToBackStack(String.valueOf(step));
            transaction.commitAllowingStateLoss();
            currentStep = step;
        }
    }

    /**
     * Each show method marks a step as shown and turns cancel into a back button.
     */
    public void showReasonThreeStep(){
        stepShown = true;
        showReasonFragment(stepReasonThree);
        cancelButton.setText(R.string.back_uppercase);
    }

    public void showReasonTwoStep(){
        stepShown = true;
        showReasonFragment(stepReasonTwo);
        cancelButton.setText(R.string.back_uppercase);
    }

    public void showPrimaryStep(){
        stepShown = true;
        showPrimaryFragment();
        cancelButton.setText(R.string.back_uppercase);
    }

}
