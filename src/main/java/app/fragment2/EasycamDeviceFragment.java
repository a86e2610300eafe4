/*
 * Screen where the user names a camera and picks one of four location tiles before the camera is
 * registered. onAttach in the base class sets listener and stepView. onCreateView binds the views,
 * styles them and tags the tiles. onActivityCreated fills the waiting layout. applyState checks
 * the title, switches to the waiting layout, writes title, login, location and factory into the
 * host's Camera2, and starts a registration for the current brand. registrationListener then
 * either reports success to the host or restores the form and shows a toast.
 */
package app.fragment2;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import app.contract.ToggleContract;
import app.data.access.ProfileRepository;
import app.device.DeviceTaskRunner;
import app.callback3.CameraActionCallback;
import com.ellaren.core.view.Utils;
import com.ellaren.domain.interactors.CameraBrand;
import com.ellaren.domain.model.Camera2;
import com.ellaren.global.R;
import com.ellaren.utils.WhiteLabelUtils;
import com.google.android.material.textfield.TextInputLayout;
import com.tutk.IOTC.Camera;
import com.zowee.CameraProbe;

public class EasycamDeviceFragment extends BaseSetupFragment implements ToggleContract
{
    /**
     * These tags are set on the four tiles in onCreateView. The click listener compares a tile's
     * tag with them and copies the match into location.
     */
    public String homeTag = "home";
    public String officeTag = "office";
    public String storeTag = "store";
    public String factoryTag = "factory";
    private TextInputLayout titleInput;
    /**
     * The location written to the device in applyState. It keeps this default until a tile is
     * clicked.
     */
    private String location = "undisclosed";
    private ImageView homeIcon;
    private TextView homeLabel;
    private ImageView officeIcon;
    private TextView officeLabel;
    private ImageView retailIcon;
    private TextView retailLabel;
    private ImageView industryIcon;
    private TextView industryLabel;
    private RelativeLayout waitingLayout;
    private LinearLayout nameLayout;
    private LinearLayout homeLayout;
    private LinearLayout officeLayout;
    private LinearLayout retailLayout;
    private LinearLayout industryLayout;
    private AppCompatEditText titleEdit;
    /**
     * Set to true in applyState just before the registration request starts.
     */
    private boolean submitted = false;
    /**
     * The toolbar color, or black when Utils.isDarkColor reports it as not dark. It is used for
     * icon tint, tile borders and the selected tile's fill.
     */
    private int iconColor;
    /**
     * The host's camera, filled in by applyState. The success callback copies the registered
     * password into it.
     */
    private Camera2 device;

    /**
     * The error and offline callbacks switch to the UI thread before they touch views. onSuccess
     * works on whatever thread delivers it.
     */
    private CameraActionCallback registrationListener = new CameraActionCallback()
    {
        @Override
        public void onSuccess(final Camera2 createdCamera)
        {
            // Only the password is copied from the camera the registration returns. After that the
            // host is told that the device exists.
            device.setDevicePassword(createdCamera.getDevicePassword());

            listener.onDeviceCreated();
        }

        @Override
        public void onError()
        {
            // Nothing is shown if the activity is gone, because the toast needs a live context.
            if (!Utils.activityIsActive(getActivity())) {
                return;
            }

            getActivity().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // isActive is called for what it does, not for its result: it restores the
                    // form, shows the host controls again and clears the title error.
                    isActive();
                    Toast.makeText(getContext(), R.string.failed_to_register_zowee, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onDeviceOffline()
        {
            if (!Utils.activityIsActive(getActivity())) {
                return;
            }

            getActivity().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    isActive();
                    Toast.makeText(getContext(), R.string.easycan_device_not_found, Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    /**
     * Highlights the clicked tile and resets the other three. For example, a tap on the tile
     * tagged office gives the office icon -1, which is opaque white 0xFFFFFFFF as a color int. The
     * office tile gets an iconColor fill and the white text style. The other tiles get iconColor
     * icons, a white fill and the normal text style, and location becomes office.
     */
    private View.OnClickListener locationClickListener = new View.OnClickListener()
    {
        public void onClick(final View view)
        {
            final String tag = view.getTag().toString();
            setIconColor(homeIcon, tag.equals(homeTag) ? -1 : iconColor);
            setIconColor(officeIcon, tag.equals(officeTag) ? -1 : iconColor);
            setIconColor(retailIcon, tag.equals(storeTag) ? -1 : iconColor);
            setIconColor(industryIcon, tag.equals(factoryTag) ? -1 : iconColor);

            // Only the home tile's background has its color filter cleared before the four borders
            // are redrawn.
            homeLayout.getBackground().clearColorFilter();
            applyBorder(homeLayout, iconColor, tag.equals(homeTag) ? iconColor : -1);
            applyBorder(officeLayout, iconColor, tag.equals(officeTag) ? iconColor : -1);
            applyBorder(retailLayout, iconColor, tag.equals(storeTag) ? iconColor : -1);
            applyBorder(industryLayout, iconColor, tag.equals(factoryTag) ? iconColor : -1);

            homeLabel.setTextAppearance(getActivity(), tag.equals(homeTag) ? R.style.TextStyleSmartLocationWhite : R.style.TextStyleSmartLocation);
            officeLabel.setTextAppearance(getActivity(), tag.equals(officeTag) ? R.style.TextStyleSmartLocationWhite : R.style.TextStyleSmartLocation);
            retailLabel.setTextAppearance(getActivity(), tag.equals(storeTag) ? R.style.TextStyleSmartLocationWhite : R.style.TextStyleSmartLocation);
            industryLabel.setTextAppearance(getActivity(), tag.equals(factoryTag) ? R.style.TextStyleSmartLocationWhite : R.style.TextStyleSmartLocation);

            location = tag;
        }
    };

    /**
     * Switches between the name form and the waiting layout on the UI thread, and hides or shows
     * the host controls to match. It does nothing once the activity is inactive. The listener
     * check covers the time before onAttach and after detach.
     */
    private void setWaiting(final boolean waiting)
    {
        if (!Utils.activityIsActive(getActivity())) {
            return;
        }

        getActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                nameLayout.setVisibility(waiting ? View.GONE : View.VISIBLE);
                waitingLayout.setVisibility(waiting ? View.VISIBLE : View.GONE);

                if (listener == null) {
                    return;
                }

                if (waiting) {
                    listener.hideControls();
                }
                else {
                    listener.showControls();
                }
            }
        });
    }

    private void clearTitleError()
    {
        // titleEdit is bound only in onCreateView, so a call made before then is skipped.
        if (titleEdit != null) {
            titleEdit.setError(null);
        }
    }

    private void setIconColor(final ImageView imageView, final int color)
    {
        imageView.setColorFilter(color);
    }

    private void applyBorder(final View view, final int strokeColor, final int fillColor)
    {
        // Corner radius 8, stroke width 1, with the given stroke and fill colors.
        WhiteLabelUtils.applyRoundedShape(view, 8.0f, strokeColor, 1, fillColor);
    }

    private void showTitleError(final TextInputLayout inputLayout, final String error)
    {
        if (inputLayout != null) {
            // The error and focus are posted to the layout's message queue, so they run on the UI
            // thread after the work already queued.
            inputLayout.post(new Runnable()
            {
                public void run()
                {
                    inputLayout.setError(error);
                    inputLayout.requestFocus();
                }
            });
        }
    }

    /**
     * Clears the title error. When reset is true and a tracker exists, it logs the access event.
     * The returned value is always the string resource smart_cam_next.
     */
    @Override
    public int toggleState(final boolean reset) {
        this.clearTitleError();
        if (reset && this.tracker != null) {
            this.tracker.logAccess("wizAuth_access");
        }

        return R.string.smart_cam_next;
    }

    /**
     * Every path returns false. The result of the registration comes back through
     * registrationListener.
     */
    @Override
    public boolean applyState(final boolean logs)
    {
        try {
            // Only an empty title is rejected, so a title of spaces passes.
            if (this.titleEdit.getText().toString().length() == 0) {
                showTitleError(this.titleInput, getActivity().getResources().getString(R.string.empty_edittext));
                return false;
            }

            // The waiting layout is shown before any request starts. The catch block switches back
            // to the form if a step below throws.
            this.setWaiting(true);
            this.titleInput.setError(null);

            final String title = this.titleEdit.getText().toString();
            this.device = this.listener.getCamera();
            this.device.setTitle(title);
            this.device.setDeviceLogin("admin");
            this.device.setTagDeviceLocation(location);
            this.device.setFactory("ZOWEE");

            if (this.tracker != null && logs) {
                this.tracker.logTap("wizAuth_next");
            }

            // For the first brand checked, CameraProbe checks the credentials and Camera.uninit()
            // runs as soon as that call returns. For the second brand, DeviceTaskRunner adds the
            // device using a fresh listener.getCamera() result. Any other brand starts no request.
            this.submitted = true;
            if (this.getDeviceType() == CameraBrand.ZOWEE) {
                new CameraProbe().verifyCredentials(this.device, this.registrationListener);
                Camera.uninit();
            }
            else if (this.getDeviceType() == CameraBrand.INTELBRAS_IC3) {
                new DeviceTaskRunner().addDeviceFromQr(this.getActivity(), this.listener.getCamera(), registrationListener);
            }
        }
        catch (final Exception exception) {
            // Restores the form before the activity check, so the view state is reset even when no
            // toast can be shown.
            this.setWaiting(false);
            if (this.getActivity() == null || !Utils.activityIsActive(this.getActivity())) {
                return false;
            }

            this.getActivity().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    Toast.makeText(getContext(), R.string.easycan_device_not_found, Toast.LENGTH_SHORT).show();
                }
            });
        }

        return false;
    }

    /**
     * This needs waitingLayout from onCreateView and stepView from onAttach. It starts with the
     * form visible and lets the brand's SetupStep fill the waiting image.
     */
    public void onActivityCreated(final Bundle bundle)
    {
        super.onActivityCreated(bundle);
        this.setWaiting(false);

        final TextView textView =  this.waitingLayout.findViewById(R.id.txt_waiting);
        textView.setText(this.getResources().getString(R.string.easycam_last_config));
        this.stepView.showSelected((ImageView) this.waitingLayout.findViewById(R.id.img_waiting));
        WhiteLabelUtils.applyWhiteLabelTextColor(this.waitingLayout.findViewById(R.id.txt_waiting), ProfileRepository.getProfile(this.getActivity()));
    }

    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState)
    {
        // Binds all views, works out iconColor, applies the profile colors, tints and rounded
        // backgrounds, and then attaches the tile listener and tags. The tag strings must match
        // the fields that the click listener compares against.
        final View view = inflater.inflate(R.layout.fragment_easycam_device, parent, false);
        this.titleEdit = view.findViewById(R.id.edittext_device_title);
        this.nameLayout = view.findViewById(R.id.layout_name);
        this.waitingLayout = view.findViewById(R.id.layout_waiting);
        this.titleInput = view.findViewById(R.id.textinput_device_title);

        this.homeLayout = view.findViewById(R.id.layout_home);
        this.officeLayout = view.findViewById(R.id.layout_office);
        this.retailLayout = view.findViewById(R.id.layout_retail);
        this.industryLayout = view.findViewById(R.id.layout_industry);

        this.homeIcon = view.findViewById(R.id.img_home);
        this.officeIcon = view.findViewById(R.id.img_office);
        this.retailIcon = view.findViewById(R.id.img_retail);
        this.industryIcon = view.findViewById(R.id.img_industry);

        this.homeLabel = view.findViewById(R.id.txt_home);
        this.officeLabel = view.findViewById(R.id.txt_office);
        this.retailLabel = view.findViewById(R.id.txt_retail);
        this.industryLabel = view.findViewById(R.id.txt_industry);

        this.iconColor = WhiteLabelUtils.getToolbarColor(this.getActivity());

        if (!Utils.isDarkColor(iconColor)) {
            iconColor = Color.BLACK;
        }

        WhiteLabelUtils.applyWhiteLabelTextColor(view.findViewById(R.id.txt_camera_location), ProfileRepository.getProfile(this.getActivity()));
        WhiteLabelUtils.applyWhiteLabelTextColor(view.findViewById(R.id.txt_name), ProfileRepository.getProfile(this.getActivity()));

        WhiteLabelUtils.tintImageWithToolbarColor(this.getActivity(), this.homeIcon);
        WhiteLabelUtils.tintImageWithToolbarColor(this.getActivity(), this.officeIcon);
        WhiteLabelUtils.tintImageWithToolbarColor(this.getActivity(), this.retailIcon);
        WhiteLabelUtils.tintImageWithToolbarColor(this.getActivity(), this.industryIcon);

        WhiteLabelUtils.setRoundedBackground(this.getActivity(), this.homeLayout, 8.0f, 1);
        WhiteLabelUtils.setRoundedBackground(this.getActivity(), this.officeLayout, 8.0f, 1);
        WhiteLabelUtils.setRoundedBackground(this.getActivity(), this.retailLayout, 8.0f, 1);
        WhiteLabelUtils.setRoundedBackground(this.getActivity(), this.industryLayout, 8.0f, 1);
        WhiteLabelUtils.setFocusedHintColor(this.titleInput, WhiteLabelUtils.getContrastToolbarColor(this.getActivity()));

        homeLayout.setOnClickListener(locationClickListener);
        officeLayout.setOnClickListener(locationClickListener);
        retailLayout.setOnClickListener(locationClickListener);
        industryLayout.setOnClickListener(locationClickListener);

        homeLayout.setTag(homeTag);
        officeLayout.setTag(officeTag);
        retailLayout.setTag(storeTag);
        industryLayout.setTag(factoryTag);

        // Any edit to the title clears the error shown on its layout.
        this.titleEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            public void afterTextChanged(final Editable editable) {
            }

            public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
                titleInput.setError(null);
            }
        });
        return view;
    }

    public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The title field gets focus as soon as the view exists.
        this.titleInput.requestFocus();
    }

    @Override
    public void reset() {
    }

    /**
     * Restores the form and clears the title error. It always returns false.
     */
    @Override
    public boolean isActive()
    {
        this.setWaiting(false);
        this.clearTitleError();
        return false;
    }
}
