/*
 * Handles the rename dialog's confirm button. An empty title sets an error on the field and keeps
 * focus there, so the dialog stays open. Otherwise it writes the new title into the camera before
 * the request returns and starts a CameraLoader that reports to RenameResultCallback.
 */
package app.cameras;

import android.view.View;

import app.tasks.CameraLoader;

import com.ellaren.global.R;
import com.ellaren.utils.WhiteLabelUtils;

class RenameConfirmClickListener implements View.OnClickListener {
    final RenameDialogShowListener listener;

    RenameConfirmClickListener(RenameDialogShowListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (WhiteLabelUtils.isEmptyText(listener.text)) {
            listener.text.setError(listener.fragment.getResources().getString(R.string.empty_edittext));
            listener.text.requestFocus();
        } else {
            listener.camera.setTitle(listener.text.getText().toString());
            new CameraLoader(listener.fragment.getActivity(),listener.camera,new RenameResultCallback(this));
        }
    }
}
