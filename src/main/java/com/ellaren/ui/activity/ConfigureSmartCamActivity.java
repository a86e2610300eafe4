/*
 * Runs a step-by-step wizard that adds a new camera or reconfigures the Wi-Fi of an existing one,
 * using a ViewPager of step fragments and one shared action button. The step fragments call back
 * through the CameraContract methods (onStepDone, onWifiConfigured, setWifiAlreadyConfigured,
 * onDeviceCreated and others) to move the wizard forward. Moving forward needs the current step's
 * ToggleContract.applyState to agree, and moving back is refused while that step reports isActive.
 * At the last page the full wizard starts CameraCreator, whose callback swaps in the created
 * camera and shows the finish layout, while the configure-only wizard opens the player directly.
 * onCreate must resolve onlyConfigure, cameraType and device before onPostCreate builds the pager
 * from them.
 */
package com.ellaren.ui.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.interactors.CameraBrand;
import com.ellaren.domain.model.Camera2;
import com.ellaren.global.R;
import com.ellaren.utils.AnalyticsTracker;
import com.ellaren.utils.WhiteLabelUtils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.tutk.IOTC.AVAPIs;
import com.zowee.CameraConnector;
import com.zowee.CameraDialogs;

import app.data.access.ProfileRepository;
import app.dialog.SmartCamHelperDialog;
import app.contract.CameraContract;
import app.contract.ContentContract;
import app.contract.ToggleContract;
import app.fragment2.EasycamDeviceFragment;
import app.fragment2.EasycamReadFragment;
import app.fragment2.EasycamWifiFragment;
import app.fragment2.QrCodeFragment;
import app.fragment2.SmartCamStartFragment;
import app.tasks.CameraCreator;

/**
 * Step fragments reach this activity as the CameraPresenterView, and the activity reaches them
 * back only by index through pagerAdapter.getPage(currentPage).
 */
public class ConfigureSmartCamActivity extends BaseActivity2 implements CameraContract.CameraPresenterView {
    private ViewPager viewPager;
    private RelativeLayout viewPagerLayout;
    private LinearLayout finishLayout;
    private TextView successText;
    /**
     * Reset to false on each onCreate and then taken from the only_configure extra. It selects the
     * single Wi-Fi page in setupPager, the finishing branch in advanceSteps and whether the start
     * tap is logged.
     */
    public static boolean onlyConfigure;
    /**
     * The Wi-Fi step reads the network as soon as it is created only when it is the wizard's one step.
     */
    public static boolean locationCheckEnabled;
    private SmartTabLayout tabLayout;
    private FragmentPagerItemAdapter pagerAdapter;
    private Camera2 device;
    /**
     * Index of the step the wizard treats as current. The page listener compares each new position
     * with it to tell a forward move from a backward one, so code that moves the pager sets it
     * first.
     */
    private int currentPage = 0;
    /**
     * Set by setWifiAlreadyConfigured and read once by advanceSteps to skip pages when leaving the
     * QR code or read step; advanceSteps clears it there.
     */
    private boolean resetActive = false;
    private SmartCamHelperDialog helpDialog;
    /**
     * Cached live Wi-Fi step, found on the first setWifiAlreadyConfigured call.
     */
    private EasycamWifiFragment settingsFragment = null;
    public Button actionButton;
    private CameraBrand cameraType;
    public AnalyticsTracker analytics;

    /**
     * A forward move is vetoed when applyState(false) refuses, and a backward move is vetoed while
     * the step is busy; either veto snaps the pager back to currentPage. For example, on page 1 a
     * swipe to page 2 that applyState refuses calls setCurrentItem(1).
     */
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (position > currentPage) {
                if (!checkCanLeaveStep(false)) {
                    viewPager.setCurrentItem(currentPage);
                    resetButtonState();
                    return;
                }

            } else if (position < currentPage) {
                if (isCurrentStepBusy()) {
                    viewPager.setCurrentItem(currentPage);
                    resetButtonState();
                    return;
                }
            }
            currentPage = position;
            viewPager.setCurrentItem(position);
            resetButtonState();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_configure_easycam);

        analytics = new AnalyticsTracker(this);

        viewPagerLayout = findViewById(R.id.view_pager_layout);
        finishLayout = findViewById(R.id.layout_finish);
        actionButton = findViewById(R.id.btn_click_default);
        viewPager = findViewById(R.id.parallax_view_pager);
        tabLayout = findViewById(R.id.smart_tab_layout);
        successText = findViewById(R.id.txt_success_register);

        // When AVAPIs.a is false the wizard closes with RESULT_OK and a toast, and the return
        // skips all of the setup below.
        if (!AVAPIs.a) {
            Toast.makeText(this, R.string.failed_to_register_zowee, Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
            return;
        } else {
            analytics.logAccess("wizStart_access");
        }

        onlyConfigure = false;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras, onlyConfigure stays false and cameraType stays unset.
            onlyConfigure = getIntent().getBooleanExtra("only_configure", false);
            // configure
            if (extras.containsKey("easyCamDevice")) {
                device = (Camera2) extras.getSerializable("easyCamDevice");

                // Any factory string other than the ZOWEE name maps to INTELBRAS_IC3.
                if (device.getFactory().equals(CameraBrand.ZOWEE.toString())) {
                    cameraType = CameraBrand.ZOWEE;
                } else {
                    cameraType = CameraBrand.INTELBRAS_IC3;
                }
            } else {
                // With no device extra, the brand comes from the camera_enum extra instead.
                cameraType = (CameraBrand) getIntent().getSerializableExtra("camera_enum");
            }
        }
        locationCheckEnabled = onlyConfigure;
        // device is never null after this point, so getCamera and CameraCreator always get an
        // object.
        if (device == null) {
            device = new Camera2();
        }

        showMessage(R.string.label_config_camera);
        WhiteLabelUtils.applyStatusBarColor(this, ProfileRepository.getProfile(this));

        // While the pager is visible, a tap advances one step with restart true. Once the finish
        // layout shows, a tap opens the player and closes the wizard. A tap on page 0 also logs
        // the start tap unless onlyConfigure is set.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentPage == 0) {
                   if (!onlyConfigure) {
                       analytics.logTap("wizStart_begin_tap");
                   }
                }

                if (viewPagerLayout.getVisibility() == View.VISIBLE) {
                    ConfigureSmartCamActivity.this.advanceSteps(1,true);
                } else {
                    completeZoweeSetup();
                }
            }
        });

        // Only the false branch runs here, so the button text and visibility come from setupPager
        // and refreshButtonState.
        showFinishView(false);

        WhiteLabelUtils.applyWhiteLabelTextColor(successText, ProfileRepository.getProfile(this));
        WhiteLabelUtils.styleWhiteLabelButton(actionButton, 100, ProfileRepository.getProfile(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The first page and the finish screen close with result 6666. Any other page steps back,
        // and super is called in both cases.
        if (id == android.R.id.home) {
            if (viewPager.getCurrentItem() == 0 || finishLayout.getVisibility() == View.VISIBLE) {
                setResult(6666);
                finish();
            } else {
                goBackStep();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs after onCreate, so the pager is built from the onlyConfigure and cameraType values
        // resolved there.
        setupPager();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu can be prepared many times, so the help item is added only when no item titled
        // "?" exists yet.
        for (int i = 0; i < menu.size(); i++) {
            if ("?".equals(String.valueOf(menu.getItem(i).getTitle()))) {
                return super.onPrepareOptionsMenu(menu);
            }
        }
        MenuItem helper = menu.add("?");

        helper.setIcon(isToolbarDark() ? R.drawable.ic_interrogation_white : R.drawable.ic_interrogation_black);
        helper.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        helper.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                analytics.logTap("wizStart_help_tap");

                // A new dialog is made on each tap and kept in helpDialog so onBackPressed can
                // dismiss it. Returning false leaves the click unconsumed for normal menu
                // handling.
                helpDialog = new SmartCamHelperDialog();
                helpDialog.setResetTextResId(getResetText());
                helpDialog.setLogoResId(getResetIcon());

                helpDialog.show(getSupportFragmentManager(), "fragment");
                return false;
            }
        });

        return super.onPrepareOptionsMenu(menu);
    }

    private void updateLogo() {
        int resId = 0;

        if (getCameraBrand().equals(CameraBrand.ZOWEE)) {
            resId = R.drawable.vector_success;
        } else if (getCameraBrand().equals(CameraBrand.INTELBRAS_IC3)) {
            resId = R.drawable.vector_success_intelbras;
        }

        // Brands other than the two matched keep the logo set in the layout.
        if (resId != 0) {
            ImageView success2 = finishLayout.findViewById(R.id.logo2);
            success2.setImageResource(resId);
        }
    }

    private void setupPager() {
        updateLogo();

        FragmentPagerItems.Creator creator = FragmentPagerItems.with(this);
        // Full wizard order is start 0, QR code 1, read 2, Wi-Fi 3 and device 4; advanceSteps'
        // page skips count on it.
        if(!onlyConfigure) {
            creator.add("", SmartCamStartFragment.class);
            creator.add("", QrCodeFragment.class);
            creator.add("", EasycamReadFragment.class);
            creator.add("", EasycamWifiFragment.class);
            creator.add("", EasycamDeviceFragment.class);
        } else {
            creator.add("", EasycamWifiFragment.class);
            actionButton.setText(R.string.easycam_finish);
        }

        pagerAdapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), creator.create());

        // An offscreen limit equal to the page count keeps every step fragment created, so getPage
        // finds any step by index however far the user has moved.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        // The listener is set through the tab layout, which forwards the pager's page events to
        // it.
        tabLayout.setOnPageChangeListener(pageListener);
    }

    private void startAddCamera() {
        // The result arrives asynchronously through addCameraCallback.
        new CameraCreator(this, device, addCameraCallback);
    }

    private ContentContract addCameraCallback = new ContentContract() {
        @Override
        public void onContentLoaded(Object object) {
            try {
                String vendor = "";

                if (getCameraBrand().equals(CameraBrand.ZOWEE)) {
                    vendor = "tzo";
                } else if (getCameraBrand().equals(CameraBrand.INTELBRAS_IC3)) {
                    vendor = "ic3";
                }

                // Logged with the device from before the swap below. For example, ZOWEE with
                // location tag L gives "add_camera.tzo.L", and an unmatched brand gives
                // "add_camera..L".
                analytics.logCustomEvent("add_camera." + vendor + "." + device.getTagDeviceLocation(), "add");

                // From here device is the created camera, so completeZoweeSetup opens the player
                // for it.
                device = (Camera2) object;

                try {
                    // Holds the calling thread for up to three seconds, on the callback object's
                    // monitor, before the finish view appears.
                    synchronized (this) {
                        wait(3000);
                    }
                } catch (Exception e) {
                }

                // An exception anywhere above is swallowed, and the wizard then stays on the pager
                // with no message.
                showFinishView(true);
            } catch (Exception e) {
            }
        }

        @Override
        public void onContentError(String error) {
            // showError returns the wizard to the pager, restores the button and shows the
            // message.
            showError(error);
        }

        @Override
        public void onUnauthorized() {
            ConfigureSmartCamActivity.this.retryLogin();
        }
    };

    private void completeZoweeSetup() {
        // The player gets the current device and 0L, and the wizard then closes with RESULT_OK.
        new CameraDialogs().openPlayer(ConfigureSmartCamActivity.this, device, 0L);

        setResult(RESULT_OK);
        ConfigureSmartCamActivity.this.finish();
    }

    private void showFinishView(boolean complete) {
        viewPagerLayout.setVisibility(complete ? View.GONE : View.VISIBLE);
        finishLayout.setVisibility(complete ? View.VISIBLE : View.GONE);
        // The false branch only swaps visibility; only completion changes the title, back icon,
        // button text and button visibility.
        if (complete) {
            showMessage(R.string.label_finish_camera);
            updateBackIcon(true);
            actionButton.setText(R.string.easycam_finish);
            setActionButtonVisible(true);
        }
    }

    private void resetButtonState() {
        refreshButtonState(true);
    }

    /**
     * A ToggleContract step gives the button label through toggleState(fromResume). Page 0 without
     * that contract gets the start label, and other steps keep the previous text. Any exception is
     * ignored.
     */
    private void refreshButtonState(boolean fromResume) {
        try {
            Fragment fragment = pagerAdapter.getPage(currentPage);
            setActionButtonVisible(true);
            if (fragment instanceof ToggleContract) {
                updateBackIcon(false);
                actionButton.setText(((ToggleContract) fragment).toggleState(fromResume));
            } else if (currentPage == 0) {
                updateBackIcon(true);
                actionButton.setText(R.string.start_config);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only a ToggleContract step whose isActive is true counts as busy.
     */
    private boolean isCurrentStepBusy() {
        Fragment fragment = pagerAdapter.getPage(currentPage);
        if (fragment instanceof ToggleContract) {
            return ((ToggleContract) fragment).isActive();
        }
        return false;
    }

    /**
     * A ToggleContract step decides through applyState, an exception counts as a refusal, and any
     * other step may always be left.
     */
    private boolean checkCanLeaveStep(boolean fromResume) {
        try {
            Fragment fragment = pagerAdapter.getPage(currentPage);
            if (fragment instanceof ToggleContract) {
                return ((ToggleContract) fragment).applyState(fromResume);
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private void resetCurrentStep() {
        // Stops any connection attempt before the step resets its own state.
        CameraConnector.stopIotcConnect();

        Fragment fragment = pagerAdapter.getPage(currentPage);
        if (fragment instanceof ToggleContract) {
            ((ToggleContract) fragment).reset();
        }
    }

    private void showError(final String message) {
        // Posts to the UI thread, so callbacks may call it from any thread. The label is rebuilt
        // with fromResume false before the pager is shown again.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isCurrentStepBusy();
                refreshButtonState(false);
                showControls();

                showFinishView(false);

                Toast.makeText(ConfigureSmartCamActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private int getResetIcon() {
        int resId = 0;

        // Brands other than the two matched give 0, while getResetText below falls back to the
        // easycam text.
        if (getCameraBrand().equals(CameraBrand.ZOWEE)) {
            resId = R.drawable.vector_reset;
        } else if (getCameraBrand().equals(CameraBrand.INTELBRAS_IC3)) {
            resId =  R.drawable.vector_reset_intelbras;
        }
        return resId;
    }

    private int getResetText() {
        int resId;

        if (getCameraBrand().equals(CameraBrand.ZOWEE)) {
            resId =  R.string.easycam_text_reset;
        } else if (getCameraBrand().equals(CameraBrand.INTELBRAS_IC3)) {
            resId =  R.string.intelbras_text_reset;
        } else {
            resId =  R.string.easycam_text_reset;
        }

        return resId;
    }

    @Override
    public void setWifiAlreadyConfigured(boolean active) {
        if (settingsFragment == null) {
            // getItem is used only for the type test, and the on-screen instance comes from
            // getPage.
            for (int i = 0; i<=pagerAdapter.getCount(); i++) {
                if (pagerAdapter.getItem(i) instanceof EasycamWifiFragment) {
                    settingsFragment = (EasycamWifiFragment) pagerAdapter.getPage(i);
                    break;
                }
            }
        }
        settingsFragment.showConfigView(active);
        // The next advance from the read or QR code step skips pages while this is true.
        resetActive = active;
    }

    public void goBackStep() {
        if (!Utils.activityIsActive(this)) {
            return;
        }

        // currentPage is set before setCurrentItem, so the page listener sees no change in
        // position and does not veto the move.
        if (!isCurrentStepBusy()) {
            int current = viewPager.getCurrentItem();
            if (current > 0) {
                current--;
                currentPage = current;
                viewPager.setCurrentItem(current);
                // set text
                refreshButtonState(false);
            }
        }
    }

    public void goNextStep() {
        // Callback-driven advances pass restart false, which makes a QR code step with no reset
        // jump two pages.
        ConfigureSmartCamActivity.this.advanceSteps(1,false);
    }

    @Override
    public void onWifiConfigured() {
        goNextStep();
    }

    public void setActionButtonVisible(boolean visible) {
        actionButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public CameraBrand getCameraBrand() {
        return cameraType;
    }

    @Override
    public void advanceSteps(int brightness, boolean restart) {
        if (!Utils.activityIsActive(this)) {
            return;
        }

        if (!ConfigureSmartCamActivity.this.checkCanLeaveStep(restart)) {
            return;
        }

        try {
            // Some steps are skipped depending on reset mode and how the step was confirmed
            if (resetActive && pagerAdapter.getPage(currentPage) instanceof EasycamReadFragment) {
                resetActive = false;
                // In the full wizard, read at 2 plus 2 lands on the device step at 4.
                brightness = 2;
            } else if (pagerAdapter.getPage(currentPage) instanceof QrCodeFragment) {
                // From QR at 1, a reset gives 1 + 3 = 4, which is the device step. A callback
                // gives 1 + 2 = 3, which is the Wi-Fi step and skips read. A button tap keeps the
                // single step to read.
                if (resetActive) {
                    brightness = 3;
                } else if (!restart) {
                    brightness = 2;

                }
                resetActive = false;
            }
            int current = viewPager.getCurrentItem();
            if (current < pagerAdapter.getCount() - 1) {
                // currentPage is updated before the pager moves, so the listener accepts the jump.
                currentPage = current + brightness;
                viewPager.setCurrentItem(currentPage);
            } else if (!onlyConfigure) {
                startAddCamera();
            } else if (device != null){
                completeZoweeSetup();
            } else {
                if (analytics != null) {
                    analytics.logTap("wizFinish_finish_tap");
                }
                finish();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onRegistrationFailed() {
        if (!Utils.activityIsActive(this)) {
            return;
        }

        // The wizard stays on the current step and only shows the invalid-UID message.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ConfigureSmartCamActivity.this, R.string.easycam_uid_invalid, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onUnauthorized() {
        retryLogin();
    }

    @Override
    public void onStepDone() {
        goNextStep();
    }

    @Override
    public void onDeviceCreated() {
        // The tag string is passed as given to the base check, and nothing is created when the
        // check fails.
        if(!isActiveFor("ConfigureEasycamActivity ")) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ConfigureSmartCamActivity.this.startAddCamera();
            }
        });
    }

    @Override
    public void hideControls() {
        // Both control methods only change the action button's visibility, and only while the
        // activity is active.
        if (!Utils.activityIsActive(this)) {
            return;
        }

        ConfigureSmartCamActivity.this.setActionButtonVisible(false);
    }

    @Override
    public void showControls() {
        if (!Utils.activityIsActive(this)) {
            return;
        }

        ConfigureSmartCamActivity.this.setActionButtonVisible(true);
    }

    @Override
    public Camera2 getCamera() {
        return device;
    }

    @Override
    public void onBackPressed() {
        // The current step's connection and state are reset and RESULT_OK is set before any dialog
        // handling. An open help dialog is dismissed and the activity finished, and
        // super.onBackPressed runs in every case.
        resetCurrentStep();
        setResult(RESULT_OK);

        if (helpDialog != null && helpDialog.getShowsDialog()) {
            helpDialog.dismiss();
            finish();
        }
        super.onBackPressed();
    }
}
