/*
 * Shows a short error toast on the fragment's activity, which it reaches through the rename
 * callback, the confirm listener and the dialog listener; RenameResultCallback posts it to the UI
 * thread.
 */
package app.cameras;

import android.widget.Toast;

import com.ellaren.global.R;

class ErrorToastRunnable implements Runnable {
    final RenameResultCallback resultCallback;

    ErrorToastRunnable(RenameResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    @Override
    public void run() {
        Toast.makeText(
            resultCallback.confirmListener.listener.fragment.getActivity(),
            resultCallback.confirmListener.listener.fragment.getActivity(
            ).getResources(

            ).getString(R.string.error_title),
            Toast.LENGTH_SHORT
        ).show();
    }
}
