/*
 * Implements a wizard step that reads a camera UID from the step view and submits it for
 * registration through the inherited startRegistration. toggleState prepares the step when it is
 * shown and fills in the stream name from the listener's camera. applyState either acts on a
 * status returned by the step view or starts registration with the typed UID. It shares
 * registrationState, busy, registeredUid and uidBlocked with the parent class. onCreateView must
 * find waitingLayout before onViewCreated runs, because onViewCreated uses it without a null
 * check.
 */
package app.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.model.Camera2;
import com.ellaren.domain.model.Whitelabel;
import com.ellaren.global.R;
import com.ellaren.utils.WhiteLabelUtils;

import app.camera2.CameraRegistrationFragment;
import app.contract.EnabledListener;
import app.contract.RequestStatus;
import app.contract.ToggleContract;
import app.data.access.ProfileRepository;

public class EasycamReadFragment extends CameraRegistrationFragment implements ToggleContract {

    /**
     * Found in onCreateView and handed to startRegistration. It stays null if the step view
     * returns no view.
     */
    private RelativeLayout waitingLayout;

    @Override
    public int toggleState(boolean state) {
        if (state) {
            if (tracker != null) tracker.logAccess("wizRead_access");
        }
        try {
            if (Utils.activityIsActive(getActivity())) {
                final Camera2 camera = this.listener.getCamera();
                if (camera != null && camera.getStreamName() != null && !camera.getStreamName().isEmpty()) {
                    // runOnUiThread runs the block at once when already on the UI thread and
                    // queues it otherwise, so it may run after clearInput below.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            registrationState = RequestStatus.DENIED;
                            stepView.setStreamName(camera.getStreamName());
                        }
                    });
                }
            }

            stepView.clearInput();
        }catch (Exception ignored){}

        return R.string.smart_cam_next;
    }

    @Override
    public boolean applyState(boolean state) {
        String uid;

        // The step view yields either the typed UID or a status
        Object result = stepView.readInput(registrationState);
        // Any result that is neither a String nor a RequestStatus, null included, counts as
        // DENIED.
        if(result instanceof String) {
            uid = (String) result;
        }else if(result instanceof RequestStatus){
            setRegistrationState((RequestStatus)result);

            // Only a status other than RELEASED, WAITING or DENIED falls through, and it is
            // registered with an empty UID.
            if (registrationState.equals(RequestStatus.RELEASED)) {
                return true;
            } else if (registrationState.equals(RequestStatus.WAITING)
                    || registrationState.equals(RequestStatus.DENIED)) {
                return false;
            }
            uid = "";
        }else{
            setRegistrationState(RequestStatus.DENIED);
            return false;
        }

        // Blocks duplicate submissions. For example, if uid "A" equals registeredUid "A" and
        // uidBlocked is true, no request is made and the current state is reported instead.
        if (busy || (uid.equals(registeredUid) && uidBlocked)) {
            return registrationState.equals(RequestStatus.RELEASED);
        }
        // busy and registeredUid are set before the request starts, so a second tap while it runs
        // hits the guard above.
        busy = true;
        registeredUid = uid;

        if (tracker != null && state) {
            tracker.logTap("wizRead_next_tap");
        }
        // The listener shows the invalid-UID error only when enabled turns true and the activity
        // is still alive.
        if (!startRegistration(uid, waitingLayout, new EnabledListener() {
            @Override
            public void onEnabledChanged(boolean enabled) {
                if (!enabled) return;
                if (!Utils.activityIsActive(getActivity())) return;
                stepView.showError(R.string.easycam_uid_invalid);
            }
        })) return false;

        // Reports the state as it stands right after startRegistration returns.
        return registrationState.equals(RequestStatus.RELEASED);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = stepView.createView(getActivity(), inflater, container);
        if (view != null)
            waitingLayout = (RelativeLayout) view.findViewById(R.id.layout_waiting);
        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        waitingLayout.setVisibility(View.GONE);

        stepView.applyStatus(registrationState);

        ((TextView) waitingLayout.findViewById(R.id.txt_waiting)).setText(getResources().getString(R.string.wait_configure_cam));
        stepView.loadConfigureWaitingImage((ImageView) waitingLayout.findViewById(R.id.img_waiting));

        Whitelabel profile = ProfileRepository.getProfile(getActivity());
        WhiteLabelUtils.applyWhiteLabelTextColor(waitingLayout.findViewById(R.id.txt_waiting), profile);
    }

    @Override
    public void reset() {
        // The activity is finished only when cancelRegistration reports true.
        if (cancelRegistration())
            getActivity().finish();
    }

    @Override
    public boolean isActive() {
        // Resets the step to DENIED with empty input and hidden waiting view, then passes on
        // cancelRegistration's result.
        setRegistrationState(RequestStatus.DENIED);
        stepView.clearInput();
        if (waitingLayout != null && waitingLayout.getVisibility() == View.VISIBLE) {
            waitingLayout.setVisibility(View.GONE);
        }
        return cancelRegistration();
    }
}
