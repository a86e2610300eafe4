/*
 * Toggles the user's push-all notification setting in the background and reports the outcome with
 * a toast before finishing the activity. doInBackground takes the Activity as its first parameter,
 * reads the stored trial user and asks a ProfilePresenter to save the settings with push-all
 * inverted and every other flag unchanged. The presenter's callbacks, a missing user and an
 * exception each lead to showToastAndFinish, which does nothing once the activity is inactive.
 */
package app.camera.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.model.User;
import com.ellaren.global.R;
import com.ellaren.utils.WhiteLabelUtils;

import app.contract.ScreenContract;
import app.data.access.TrialRepository;

public class SyncStatusTask extends AsyncTask<Object, Void, Void> {

    @Override
    protected Void doInBackground(Object... params) {
        // A missing or null Activity parameter ends the task with no toast and no finish.
        if (params.length == 0) {
            return null;
        }

        final Activity activity = (Activity) params[0];
        if (activity == null) {
            return null;
        }

        try {
            final User user = TrialRepository.getTrial(activity);
            if (user != null) {
                // Every callback except onProfileSaved and onPhoneAlreadyRegistered is reported to
                // the user as a sync failure.
                ProfilePresenter profilePresenter = new ProfilePresenter(activity, new ScreenContract() {
                    @Override
                    public void onUnauthorized() {
                        showToastAndFinish(activity, R.string.cant_sync);
                    }

                    @Override
                    public void onError() {
                        showToastAndFinish(activity, R.string.cant_sync);
                    }

                    @Override
                    public void onNoPermission() {
                        showToastAndFinish(activity, R.string.cant_sync);
                    }

                    @Override
                    public void onEmailAlreadyRegistered() {
                        showToastAndFinish(activity, R.string.cant_sync);
                    }

                    @Override
                    public void onProfileSaved(User userObj) {
                        WhiteLabelUtils.addStatusShortcut(activity);
                        // The message follows the saved user's new state; e.g. push-all now true
                        // shows msg_status_changed_on.
                        showToastAndFinish(activity, userObj.isPushAllEnable() ?
                                R.string.msg_status_changed_on : R.string.msg_status_changed_off);
                    }

                    @Override
                    public void onPhoneAlreadyRegistered() {
                        showToastAndFinish(activity, R.string.phone_used);
                    }
                });

                // Only the first argument is flipped; e.g. a user with push-all off and movement
                // on saves push-all on and movement on.
                profilePresenter.updateSettings(!user.isPushAllEnable(), user.isPushMovement(),
                        user.isPushStatus(), user.isPushPanic(), user.isPushChat(),
                        user.isPushNeural(), user.isAllowSendLocation());
            } else {
                showToastAndFinish(activity, R.string.cant_sync);
            }
        } catch (Exception exc) {
            showToastAndFinish(activity, R.string.cant_sync);
        }

        return null;
    }

    /**
     * The toast and finish run together on the UI thread, so every reported outcome also closes
     * the activity.
     */
    private void showToastAndFinish(final Activity activity, final int messageId) {
        if (!Utils.activityIsActive(activity)) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, messageId, Toast.LENGTH_SHORT).show();
                activity.finish();
            }
        });
    }

}
