/*
 * Implements a wizard step that scans a QR code with a ZXing BarcodeView and submits the decoded
 * text as the camera UID through the inherited startRegistration. Decoding is started continuously
 * in onActivityCreated. A decoded QR code sets busy, registeredUid and scannedCode and calls the
 * host activity's onStepDone, and a later applyState(false) starts registration with scannedCode.
 * The preview resumes only while the camera permission is held, and it pauses in applyState,
 * onPause and when isActive cancels nothing. A denied permission request moves the wizard forward
 * one step only while waitingForPermission is true.
 */
package app.fragment2;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.model.Whitelabel;
import com.ellaren.global.R;
import com.ellaren.ui.activity.ConfigureSmartCamActivity;
import com.ellaren.utils.WhiteLabelUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;

import java.util.List;

import app.camera2.CameraRegistrationFragment;
import app.contract.EnabledListener;
import app.contract.RequestStatus;
import app.contract.ToggleContract;
import app.data.access.ProfileRepository;

public class QrCodeFragment extends CameraRegistrationFragment implements ToggleContract {

    private BarcodeView barcodeView;
    private LinearLayout permissionLayout;
    private RelativeLayout qrCodeLayout;
    private RelativeLayout waitingLayout;

    /**
     * Stays empty until a QR code is decoded. A non-empty value is what lets applyState(false)
     * start registration.
     */
    protected String scannedCode = "";
    /**
     * Starts true, so a denial before any toggleState call also advances the steps.
     */
    private boolean waitingForPermission = true;

    // Request code 1005 is used for the camera permission request
    private boolean hasCameraPermission(boolean request) {
        // Returns false without checking or requesting when the activity is no longer active.
        if (!Utils.activityIsActive(getActivity(), "ConfigSmarCamQrcode")) return false;

        if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if(request){
                requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 1005);
            }
            return false;
        }
        return true;
    }

    /**
     * start only decides whether a missing permission is requested. barcodeView.resume() is called only
     * while the camera permission is held.
     */
    private void updateScannerState(boolean start) {
        if (!Utils.activityIsActive(getActivity())) return;
        // Callers include the registration's EnabledListener, so the check and resume are posted
        // to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hasCameraPermission(start)) {
                    barcodeView.resume();
                }
            }
        });
    }

    @Override
    public int toggleState(boolean state) {
        // This flag is read when a permission result comes back: only a denial while it is true
        // calls listener.advanceSteps(1, true).
        waitingForPermission = state;
        // Entering the step requests the camera permission if it is missing.
        updateScannerState(true);

        if (state && tracker != null) {
            tracker.logAccess("wizQr_access");
        }

        return R.string.smart_code_write;
    }

    @Override
    public boolean applyState(boolean state) {
        // barcodeView.pause() runs on every applyState, before either branch.
        barcodeView.pause();

        // With state true or no scanned code, the step only logs the tap and returns true, so it
        // can be left without scanning.
        if (!scannedCode.isEmpty() && !state) {
            return startRegistration(scannedCode, waitingLayout, new EnabledListener() {
                @Override
                public void onEnabledChanged(boolean enabled) {
                    // Any change of the enabled flag resumes the preview, but never requests the
                    // permission again.
                    updateScannerState(false);
                }
            });
        } else if (state && tracker != null) {
            tracker.logTap("wizQr_enter_tap");
        }

        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        permissionLayout.findViewById(R.id.btn_permission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Raises the flag first so that denying this request also advances the steps.
                waitingForPermission = true;
                hasCameraPermission(true);
            }
        });
        ((TextView) waitingLayout.findViewById(R.id.txt_waiting)).setText(getResources().getString(R.string.wait_configure_cam));
        stepView.loadConfigureWaitingImage((ImageView) waitingLayout.findViewById(R.id.img_waiting));
        WhiteLabelUtils.applyWhiteLabelTextColor(waitingLayout.findViewById(R.id.txt_waiting), ProfileRepository.getProfile(getActivity()));

        try {
            barcodeView.decodeContinuous(new BarcodeCallback() {
                @Override
                public void possibleResultPoints(List<ResultPoint> list) {
                }

                @Override
                public void barcodeResult(BarcodeResult result) {
                    if (result == null) return;
                    // Results in other barcode formats are ignored, and so are duplicates while
                    // busy or for a blocked UID that was already registered.
                    if (result.getBarcodeFormat() == BarcodeFormat.QR_CODE) {
                        String uid = result.getText();
                        if (busy || uid == null
                                || (uid.equals(registeredUid) && uidBlocked)) return;
                        busy = true;
                        registeredUid = uid;
                        scannedCode = uid;
                        // Resets the state before the host activity is told the step is done. The
                        // cast needs the host to be a ConfigureSmartCamActivity.
                        registrationState = RequestStatus.DENIED;
                        ((ConfigureSmartCamActivity) getActivity()).onStepDone();
                    }
                }
            });
        }catch (IllegalStateException e){
            // If decodeContinuous(...) throws, the host activity is finished and the layout setup below is
            // skipped.
            if (Utils.activityIsActive(getActivity())) getActivity().finish();
            return;
        }

        qrCodeLayout.setVisibility(View.VISIBLE);
        waitingLayout.setVisibility(View.GONE);

        // The permission panel is shown only while the camera permission is missing, and it is
        // checked without requesting.
        permissionLayout.setVisibility(hasCameraPermission(false) ? View.GONE : View.VISIBLE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_smart_cam_qr_code, container, false);

        qrCodeLayout = (RelativeLayout) view.findViewById(R.id.linear_qr_code);
        waitingLayout = (RelativeLayout) view.findViewById(R.id.layout_waiting);
        permissionLayout = (LinearLayout) view.findViewById(R.id.layout_request_permission);

        barcodeView = (BarcodeView) view.findViewById(R.id.surface_camera);

        TextView QRCodeLocationText = (TextView) view.findViewById(R.id.txt_location_qr_code);
        QRCodeLocationText.setText(stepView.getQrCodeLocationText());

        Whitelabel profile = ProfileRepository.getProfile(getActivity());
        WhiteLabelUtils.applyWhiteLabelTextColor(view.findViewById(R.id.txt_qr_code), profile);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Decoding stops for good only on destroy. onPause merely pauses the preview.
        barcodeView.stopDecoding();
    }

    @Override
    public void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!Utils.activityIsActive(getActivity())) return;

        // A result with no entries is ignored entirely.
        if (requestCode == 1005 && grantResults.length > 0) {
            int len = grantResults.length;
            boolean granted = false;
            for (int i = 0; i < len; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                    break;
                }
            }
            if (granted) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A grant only hides the permission panel. It does not resume the preview
                        // here.
                        permissionLayout.setVisibility(View.GONE);
                    }
                });
                return;
            }

            // A denial advances the steps only if the step was entered through toggleState(true) or
            // the permission button.
            if (waitingForPermission) {
                listener.advanceSteps(1, true);
            }
        }
    }

    @Override
    public void onResume() {
        // Resumes the preview on return without requesting the permission, and does so before
        // super.onResume.
        updateScannerState(false);

        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void reset() {
        // The activity is finished only when cancelRegistration reports true.
        if (cancelRegistration())
            getActivity().finish();
    }

    @Override
    public boolean isActive() {
        // If cancelRegistration returns true the scanner check runs again. Otherwise
        // barcodeView.pause() is called and false is returned.
        if (cancelRegistration()) {
            updateScannerState(false);
            return true;
        }else{
            barcodeView.pause();
        }
        return false;
    }
}
