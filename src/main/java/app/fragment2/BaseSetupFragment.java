/*
 * Base for camera setup fragments. In onAttach it casts the host context to the CameraContract
 * presenter, creates an AnalyticsTracker and picks the SetupStep that matches the presenter's
 * camera brand. Subclasses can rely on listener, tracker and stepView only after onAttach. A brand
 * other than the two checked leaves stepView null.
 */
package app.fragment2;

import android.content.Context;

import androidx.fragment.app.Fragment;

import app.contract.CameraContract;
import com.ellaren.domain.interactors.CameraBrand;
import com.ellaren.utils.AnalyticsTracker;

public class BaseSetupFragment extends Fragment
{
    protected CameraContract.CameraPresenterView listener = null;
    protected SetupStep stepView;
    protected AnalyticsTracker tracker;

    /**
     * Reads the brand from listener, so it works only after onAttach has set listener.
     */
    protected CameraBrand getDeviceType() {
        return this.listener.getCameraBrand();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        try {
            this.listener = (CameraContract.CameraPresenterView) context;
            this.tracker = new AnalyticsTracker(getActivity());
        }
        catch (final ClassCastException exception) {
            // A host that does not implement the presenter interface fails here with a new
            // ClassCastException that carries a fixed message.
            throw new ClassCastException(" Necessita implementar Validation");
        }

        if (getDeviceType().equals(CameraBrand.INTELBRAS_IC3)) {
            this.stepView = new intelbras.IntelbrasStep();
        }
        else if (getDeviceType().equals(CameraBrand.ZOWEE)) {
            this.stepView = new zowee.ZoweeStep();
        }
    }
}
