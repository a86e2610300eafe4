/*
 * Receives the result of the rename request. On success it dismisses the dialog, copies the
 * returned title onto the list entry found by indexOf on the edited camera, and refreshes the
 * list. On error it posts ErrorToastRunnable to the UI thread while the activity is active.
 * Unauthorized results do nothing.
 */
package app.cameras;

import app.contract.ErrorContract;

class RenameResultCallback implements ErrorContract {
    final RenameConfirmClickListener confirmListener;

    RenameResultCallback(RenameConfirmClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onUnauthorized() {}

    @Override
    public void showResult(com.ellaren.domain.model.Camera2 response) {
        confirmListener.listener.dialog.dismiss();

        confirmListener.listener.fragment.cameras.get(
                confirmListener.listener.fragment.cameras.indexOf(confirmListener.listener.camera)
        ).setTitle(
                response.getTitle()
        );

        confirmListener.listener.fragment.notifyCamerasChanged();
    }

    @Override
    public void onError(String error) {
        if (!com.ellaren.core.view.Utils.activityIsActive(confirmListener.listener.fragment.getActivity())) {
            return;
        }

        confirmListener.listener.fragment.getActivity(
        ).runOnUiThread(new ErrorToastRunnable(this));
    }
}
