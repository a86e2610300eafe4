package zowee;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.ellaren.global.R;

import app.contract.RequestStatus;
import app.fragment2.SetupStep;

/**
 * Setup step hooks of the ZOWEE cameras: the read step's form, where the camera's UID is typed,
 * and the brand's texts and pictures.
 */
public class ZoweeStep extends SetupStep
{
    private EditText uidInput;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_easycam_read;
    }

    @Override
    protected View createView(Activity activity, LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(getLayoutId(), container, false);
        uidInput = view.findViewById(R.id.edittext_uid);
        return view;
    }

    /**
     * The form can't be edited while the camera is being checked.
     */
    @Override
    protected void applyStatus(RequestStatus status) {
        uidInput.setEnabled(!RequestStatus.WAITING.equals(status));
    }

    @Override
    protected int getDescriptionText() {
        return R.string.easycam_start_text;
    }

    @Override
    protected void clearInput() {
        uidInput.setText("");
        uidInput.setError(null);
    }

    @Override
    protected void loadLogo(ImageView view) {
        view.setImageResource(R.drawable.logo_zowee);
    }

    @Override
    protected void setStreamName(String value) {
        uidInput.setText(value);
    }

    @Override
    protected void showError(int value) {
        uidInput.setError(uidInput.getResources().getString(value));
        uidInput.requestFocus();
    }

    @Override
    protected void showSelected(ImageView view) {
        view.setImageResource(R.drawable.waiting_register_zowee);
    }

    @Override
    protected void loadConfigureWaitingImage(ImageView view) {
        view.setImageResource(R.drawable.waiting_configure_zowee);
    }

    @Override
    protected void loadSyncWaitingImage(ImageView view) {
        view.setImageResource(R.drawable.waiting_sync_zowee);
    }

    /**
     * The typed code, or, when nothing was typed, the step's current status (an already read
     * camera goes on, any other is held with an error).
     */
    @Override
    protected Object readInput(RequestStatus status) {
        String uid = uidInput.getText().toString().trim();
        if (uid.isEmpty()) {
            if (!RequestStatus.RELEASED.equals(status)) {
                showError(R.string.empty_edittext);
            }
            return status;
        }
        return uid;
    }

    @Override
    protected int getQrCodeLocationText() {
        return R.string.easycam_qr_code_location;
    }
}
