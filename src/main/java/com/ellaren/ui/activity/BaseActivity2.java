/*
 * Abstract base for the app's screens. It colors the toolbar from the stored branding profile,
 * manages a loading, an error and a question dialog, and starts the player, auth, main and saved
 * screens with matching intent flags. While resumed it listens for push broadcasts through a
 * receiver. When the sync they start finds a rejected session, control runs through retryLogin and
 * requireLogin to LogoutInteractor, whose LoginCallback and SessionExpiredTask end in launchAuth.
 * Between onStart and onStop it holds a binding to GpsService, whose instance gpsConnection
 * stores, and a click lock shared by checkAndLock and unlockAfter lets subclasses drop repeated
 * taps.
 */
package com.ellaren.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.LayoutInflaterCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ellaren.EllarenApplication;
import com.ellaren.core.view.Utils;
import com.ellaren.domain.broadcasts.GpsService;
import com.ellaren.domain.interactors.LogoutInteractor;
import com.ellaren.domain.model.Camera2;
import com.ellaren.domain.model.Whitelabel;
import com.ellaren.global.R;
import com.ellaren.utils.WhiteLabelUtils;
import com.google.firebase.messaging.RemoteMessage;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.util.ArrayList;
import java.util.List;

import app.camera.tasks.AppUpdateChecker;
import app.contract.DataListener;
import app.contract.LifecycleContract;
import app.data.access.ProfileRepository;
import app.data.access.TrialRepository;
import app.dialog.LoadingDialog;
import app.dialog.MessageDialog;
import app.dialog.QuestionDialog;
import app.receiver.IntentListenerReceiver;
import app.styles.ImageLoader;
import app.tasks.SyncDataTask;
import app.api2.ApiClient;
import com.ellaren.domain.broadcasts.GpsService.LocalBinder;
import com.mikepenz.iconics.Iconics;
import com.mikepenz.iconics.context.IconicsLayoutInflater2;

public abstract class BaseActivity2 extends AppCompatActivity {

    /**
     * Request code that openPlayerActivity passes to startActivityForResult, so the calling
     * activity can recognise the player's result.
     */
    public static int PLAYER_REQUEST_CODE = 9001;
    /**
     * Set by requireLogin so that further calls return early while a login flow runs; only
     * setLoginPending, called from LoginCallback.onFinished, clears it.
     */
    private boolean loginPending = false;
    /**
     * Filled in onCreate from the launch intent; read by relaunchSavedActivity and handed to
     * requireLogin by retryLogin.
     */
    protected Bundle intentExtras;
    /**
     * Called by the receiver registered in onResume for each PUSH_NOTIFICATION_RECEIVER broadcast;
     * it reads a RemoteMessage from the NOTIFICATION_DATA extra and acts on its type field.
     */
    private IntentListenerReceiver.IntentListener notificationListener = new IntentListenerReceiver.IntentListener() {
        @Override
        public void onIntent(Intent intent) {
            RemoteMessage data = null;
            // A missing or unreadable extra leaves data null, and the broadcast is then ignored.
            try {
                data = intent.getParcelableExtra("NOTIFICATION_DATA");
            } catch (Exception e) {
            }
            if (data != null && data.getData() != null && data.getData().containsKey("type")) {
                String type = data.getData().get("type");
                if (type != null) {
                    // A user sync and a logout push both start the same background sync. Re-login
                    // happens only if that sync reports an unauthorized code.
                    if (type.equals("USER_SYNC") || type.equals("logout")) {
                        // synchronize the user data in background
                        SyncDataTask dataTask = new SyncDataTask(new DataListener() {
                            @Override
                            public void onSynced() {

                            }

                            @Override
                            public void onError(Object result) {

                            }

                            @Override
                            public void onUnauthorized(String value) {
                                // Only this callback has an effect; the success and error
                                // callbacks are empty.
                                if (Utils.isUnauthorized(value)) {
                                    retryLogin();
                                }
                            }
                        });
                        dataTask.execute(BaseActivity2.this);
                    } else if (type.equals("cameraTimelineDataRecord")) {
                    }
                }
            }
        }
    };
    /**
     * One listener shared by every QuestionDialog that showQuestionDialog shows; both buttons
     * close the dialog first, and only confirm is forwarded.
     */
    private QuestionDialog.QuestionListener dialogListener = new QuestionDialog.QuestionListener() {

        @Override
        public void onConfirm() {
            dismissDialogFragment();
            // dialogCallback is the listener given to the most recent showQuestionDialog call.
            dialogCallback.onConfirm();
        }

        @Override
        public void onCancel() {
            dismissDialogFragment();
        }
    };
    /**
     * Replaced by a new instance on every showErrorDialog call.
     */
    private MessageDialog errorDialog;
    /**
     * Non-null from showLoading until dismissLoadingDialog clears it; while it is non-null,
     * showLoading shows nothing new.
     */
    private LoadingDialog loadingDialog2;
    /**
     * Branding profile read in onCreate; applyToolbarWithBack takes the toolbar color from it.
     */
    private Whitelabel company;
    /**
     * Registered in onResume, then unregistered and cleared in onPause, so pushes are handled only
     * while the screen is resumed.
     */
    private IntentListenerReceiver receiver;
    /**
     * Tap guard: checkAndLock sets it and unlockAfter clears it after a delay.
     */
    private boolean clickLocked;
    /**
     * Set in gpsConnection.onServiceConnected and cleared in onStop or on disconnect; while null,
     * pauseGps and resumeGps do nothing.
     */
    private GpsService gpsService = null;
    private QuestionDialog dialogFragment;
    /**
     * Cached pixel sizes; zero or less means not computed yet, so the getters compute them on
     * their next call.
     */
    private int statusBarHeight = 0;
    private int navigationBarHeight = 0;

    public BaseActivity2() {
    }

    // Accessors for the login callbacks in this package
    static void setLoginPending(BaseActivity2 activity, boolean pending) {
        activity.loginPending = pending;
    }

    static void openAuth(BaseActivity2 activity, Bundle bundle) {
        activity.launchAuth(bundle);
    }

    /**
     * Only an attached dialog is dismissed and dropped; a created but unattached dialog keeps its
     * reference, and showQuestionDialog then reuses it.
     */
    private void dismissDialogFragment() {
        if (dialogFragment != null && dialogFragment.isAdded()) {
            dialogFragment.dismiss();
            dialogFragment = null;
        }
    }

    private boolean isErrorDialogShowing() {
        return errorDialog != null && errorDialog.isAdded();
    }

    private void launchAuth(Bundle bundle) {
        // Stops location updates, then starts the phone registration or auth screen, chosen by
        // EllarenApplication.isPhoneRegistration, as the root of a new task, which clears every
        // existing screen of the task.
        pauseGps();
        Intent intent = new Intent(this, EllarenApplication.isPhoneRegistration ? PhoneRegisterActivity.class : AuthActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("IsLogin", true);
        // The given bundle is changed in place: it gets this screen's simple class name under the
        // class key that relaunchSavedActivity reads.
        if (bundle != null) {
            String className = this.getClass().getSimpleName();
            if (!Utils.validateStringEmpty(className)) {
                bundle.putString("class", className);
            }
            intent.putExtra("IsBundle", bundle);
        }
        startActivity(intent);
    }

    private void applyToolbar(ActionBar actionBar) {
        applyToolbarWithBack(actionBar, false);
    }

    private void applyToolbarWithBack(ActionBar actionBar, boolean withBack) {
        Toolbar toolbar = findViewById(R.id.action_bar);
        int colortop = getResources().getColor(R.color.company_toolbar_top);
        if (Utils.hasWhiteLabelColor(company)) {
            try {
                colortop = Utils.parserColor(company.getMobileColorPrimary());
            } catch (IllegalArgumentException e) {
            }
        }

        boolean isDark = Utils.isDarkColor(colortop);
        if (toolbar != null) {
            toolbar.setTitleTextColor(isDark ? Color.WHITE : Color.BLACK);
            toolbar.setSubtitleTextColor(isDark ? Color.WHITE : Color.BLACK);
            toolbar.setBackgroundColor(colortop);
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // Must come after the background color is set, because updateBackIcon reads that color
        // back from the toolbar to choose light or dark icons; withBack true gives the close icon.
        updateBackIcon(withBack);
    }

    /**
     * Returns true while an earlier tap still holds the lock, so the caller should ignore this
     * tap; otherwise it takes the lock and returns false. The lock stays until delayUnlock or
     * unlockAfter releases it.
     */
    protected boolean checkAndLock() {
        if (this.clickLocked) {
            return true;
        }
        this.clickLocked = true;
        return false;
    }

    /**
     * Hide the keyboard on screen
     */
    public void hideKeyboard() {
        if (!isFinishing()) {
            View view = getCurrentFocus();
            if (view != null) {
                IBinder token = view.getWindowToken();
                if (token != null) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputManager != null) {
                        inputManager.hideSoftInputFromWindow(token, 0);
                    }
                }
            }
        }
    }

    public boolean isLoadingShowing() {
        return loadingDialog2 != null && loadingDialog2.isAdded();
    }

    /**
     * Add fragment to activity
     *
     * @param resourceIdFragmentContainer This id is used as the tag of the fragment
     * @param fragment                    Fragment insert into activity
     */
    public void addFragment(Fragment fragment, int resourceIdFragmentContainer) {
        // The fragment always goes into myFrameLayout, whatever container id is passed; if a
        // fragment already carries that id's tag, or the activity is no longer active, nothing
        // changes.
        Fragment fragment2 = getSupportFragmentManager().findFragmentByTag(String.valueOf(resourceIdFragmentContainer));
        if (fragment2 == null) {
            if (Utils.activityIsActive(BaseActivity2.this)) {
                final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.myFrameLayout, fragment, String.valueOf(resourceIdFragmentContainer));
                ft.commit();
            }
        }
    }

    /**
     * Reopens the screen whose simple name is stored under class in intentExtras. Only the player,
     * WatchMyVideos and chat screens are recognised; a missing key, an empty name or an unknown
     * name starts nothing.
     */
    protected void relaunchSavedActivity() {
        Class clazz = ChatConversationActivity.class;
        try {
            if (intentExtras != null && intentExtras.containsKey("class")) {
                String className = intentExtras.getString("class", "");
                if (Utils.validateStringEmpty(className)) {
                    return;
                }
                if (className.equals(PlayerEasyCamActivity.class.getSimpleName())) {
                    clazz = PlayerEasyCamActivity.class;
                } else if (className.equals(WatchMyVideos.class.getSimpleName())) {
                    clazz = WatchMyVideos.class;
                } else if (className.equals(ChatConversationActivity.class.getSimpleName())) {
                    clazz = ChatConversationActivity.class;
                } else {
                    clazz = null;
                }

                if (clazz != null) {
                    final Intent intent = new Intent(this, clazz);
                    // Each extra is copied with getString, so a value that is not a String arrives
                    // as null.
                    for (String key : intentExtras.keySet()) {
                        intent.putExtra(key, intentExtras.getString(key));
                    }
                    startActivityForResult(intent, 8888);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Open the main activity.
     */
    protected void openBaseActivity() {
        openBaseActivityWithExtras(null);
    }

    protected void openBaseActivityWithExtras(Bundle bundle) {
        // Starts BaseActivity as the root of a fresh task. The bundle is passed on under type only
        // when it has a type key of its own, which matches the way onCreate unwraps a Bundle found
        // under type.
        final Intent intent = new Intent(this, BaseActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (bundle != null && bundle.containsKey("type")) {
            intent.putExtra("type", bundle);
        }
        startActivity(intent);
    }

    /**
     * Open player Easy cam
     */
    public void openPlayer(Activity activity, Camera2 device) {
        openPlayerAt(activity, device, 0L);
    }

    /**
     * Open player Easy cam
     */
    public void openPlayerAt(Activity activity, Camera2 device, long timestamps) {
        openPlayerActivity(activity, device, timestamps, false);
    }

    /**
     * Open player Easy cam
     */
    public void openPlayerActivity(Activity activity, Camera2 device, long timestamps, boolean top) {

        // The player is started from the given activity, so that activity receives the
        // PLAYER_REQUEST_CODE result. Unless top is true, CLEAR_TOP drops screens above an
        // existing player. A timestamp of 0 means no start time, so TIMESTARTNOTIFICATION is left
        // out; openPlayer passes 0.
        if (!isActive()) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(activity, PlayerEasyCamActivity.class);
        if (!top) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        intent.putExtra("MYEASYCAMDEVICE", device);
        if (timestamps != 0) {
            intent.putExtra("TIMESTARTNOTIFICATION", timestamps);
        }
        activity.startActivityForResult(intent, PLAYER_REQUEST_CODE);
    }

    protected void requireLogin(Bundle bundle, boolean sync) {
        // Only one login flow runs at a time. With sync true, it shows loading and, if a trial
        // record exists, runs LogoutInteractor, whose LoginCallback later opens auth; with sync
        // false, it opens auth at once.
        if (!isActiveFor("openLogin") || loginPending) {
            return;
        }

        loginPending = true;
        if (sync) {
            showLoading();
            if (TrialRepository.getTrial(this) != null) {
                // The LoginCallback keeps the bundle so that SessionExpiredTask can hand it to
                // launchAuth.
                new LogoutInteractor(BaseActivity2.this, sync, new LoginCallback(BaseActivity2.this, bundle));
            }
        } else {
            launchAuth(bundle);
        }
    }

    protected void resumeGps() {
        if (this.gpsService != null) {
            gpsService.startLocationUpdates();
        }
    }

    public void showMessage(int message) {
        // Puts the text of the string resource into the action bar title.
        String showMessage = getResources().getString(message);
        setActionBarTitle(showMessage);
    }

    public void setActionBarTitle(String output) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // - set title only
            actionBar.setTitle(output);
        }
    }

    protected void refreshToolbar(boolean restrict) {
        // restrict true shows the close icon and false the back arrow, after the toolbar is
        // colored again.
        if (getSupportActionBar() != null) {
            applyToolbarWithBack(getSupportActionBar(), restrict);
        }
    }

    public void showLoading() {
        if (isFinishing()) {
            return;
        }

        // Creates and shows one non-cancelable loading dialog; repeated calls do not stack
        // dialogs, and a new one appears only after dismissLoadingDialog has cleared the field.
        if (loadingDialog2 == null) {
            loadingDialog2 = new LoadingDialog();

            loadingDialog2.setCancelable(false);

            if (loadingDialog2 != null && !isLoadingShowing()) {
                loadingDialog2.show(getSupportFragmentManager(), loadingDialog2.getClass().getName());
            }
        }
    }

    private DismissListener dialogCallback;

    protected void showQuestionDialog(String message, DismissListener confirm) {
        // The callback is replaced before the old dialog closes, so only the newest dialog's
        // confirm reaches a callback.
        this.dialogCallback = confirm;

        dismissDialogFragment();

        // Create and show the dialog.
        if (dialogFragment == null) {
            dialogFragment = new QuestionDialog();
        }

        dialogFragment.setTitle(message);
        dialogFragment.setListener(dialogListener);
        dialogFragment.show(getSupportFragmentManager(), dialogFragment.getClass().getName());
    }

    public void showErrorDialog(String message) {

        if (isFinishing()) {
            return;
        }

        // Errors while dismissing the old dialog are ignored, so a new one is always created and
        // shown.
        try {
            if (isErrorDialogShowing()) {
                errorDialog.dismiss();
            }
        } catch (Exception e) {
        }
        errorDialog = new MessageDialog();
        errorDialog.setTitle(message);

        if (errorDialog != null && !isErrorDialogShowing()) {
            errorDialog.show(getSupportFragmentManager(), errorDialog.getClass().getName());
        }
    }

    public boolean isToolbarDark() {
        final Toolbar toolbar = findViewById(R.id.action_bar);
        // The background is read as a ColorDrawable, the kind setBackgroundColor in
        // applyToolbarWithBack installs; with no toolbar, white is assumed, which gives the light
        // case.
        final boolean isDark = Utils.isDarkColor(toolbar != null ? ((ColorDrawable) toolbar.getBackground()).getColor() : Color.WHITE);
        return isDark;
    }

    protected void pauseGps() {
        if (gpsService != null) {
            gpsService.stopLocationUpdates();
        }
    }

    public boolean isActive() {
        return isActiveFor("");
    }

    public boolean isActiveFor(String tag) {
        // The tag does not affect the result: it is true while the activity is neither finishing
        // nor destroyed.
        return !isFinishing() && !isDestroyed();
    }

    public void updateBackIcon(boolean modal) {
        final boolean isDark = isToolbarDark();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Picks one of four icons: close when modal and the back arrow otherwise, each in a
            // plain version for dark toolbars and a _dark version for light ones; for example,
            // modal on a light toolbar gives ic_close_dark.
            actionBar.setHomeAsUpIndicator((modal ? (isDark ? R.drawable.ic_close : R.drawable.ic_close_dark)
                    : (isDark ? R.drawable.ic_back_arrow : R.drawable.ic_back_arrow_dark)));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            // A nested Bundle under type becomes intentExtras; if type holds anything else, the
            // whole extras are used. Without type, intentExtras stays null.
            if(extras != null && extras.containsKey("type")) {
                intentExtras = (extras.get("type") instanceof Bundle) ? extras.getBundle("type") : extras;
            }
        }
        Iconics.init(getApplicationContext());
        Iconics.registerFont(new FontAwesome());
        Iconics.registerFont(new GoogleMaterial());
        // This must run before super.onCreate, because a LayoutInflater accepts a factory only
        // once and AppCompat installs its own during onCreate.
        LayoutInflaterCompat.setFactory2(getLayoutInflater(), new IconicsLayoutInflater2(getDelegate()));

        super.onCreate(savedInstanceState);

        company = ProfileRepository.getProfile(getApplicationContext());
        // The toolbar is colored only when there is both an action bar and a stored profile.
        if (getSupportActionBar() != null && company != null) {
            applyToolbar(getSupportActionBar());
        }
        ApiClient.init(this);
    }

    @Override
    protected void onPause() {

        // Paired with the registration in onResume, so each resume creates a fresh receiver.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }

        super.onPause();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Position tracking: while a screen is shown it is bound to GpsService, and gpsConnection
        // starts the updates once bound. Only for a user who lets the app send the location.
        if (TrialRepository.canUseLocation(this, false, null)) {
            bindService(new Intent(this, GpsService.class), gpsConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onStop() {
        // The service goes foreground when the last screen unbinds while it is tracking.
        if (gpsService != null) {
            // Unbinds only when a connection has delivered the service, and drops the reference so
            // no location calls go to an unbound service.
            unbindService(gpsConnection);
            gpsService = null;
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        receiver = new IntentListenerReceiver(notificationListener);

        // RECEIVER_NOT_EXPORTED keeps other apps from delivering this broadcast to the receiver.
        registerReceiver(receiver, new IntentFilter("PUSH_NOTIFICATION_RECEIVER"),
                RECEIVER_NOT_EXPORTED);
        super.onResume();

    }

    /**
     * Applies the stored profile to a custom header: background shapes, the logo loaded over the
     * primary color, and search text colors that stay readable on it. Without a profile nothing
     * changes.
     */
    protected void applyCompanyTheme(TextView nameText, ImageView logoMenu, Toolbar toolbar, View innerToolbar, ImageLoader loader, MenuItem search) {
        Whitelabel w = ProfileRepository.getProfile(BaseActivity2.this);
        if (w != null) {
            try {
                final View toolLayout = findViewById(R.id.inner_view);
                Utils.setShape(toolLayout, w);
                if (innerToolbar != null) {
                    Utils.setShape(innerToolbar, w);
                }
            } catch (IllegalArgumentException e) {
            }

            String img = w.getMobileHeader();

            // holds either the configured color string or a color int
            Object color = w.getMobileColorPrimary();
            // A primary color stored as the text null counts as missing, and the
            // company_toolbar_top resource color is used in its place.
            if (color.equals("null")) {
                color = null;
            }
            if (color == null) {
                color = getResources().getColor(R.color.company_toolbar_top);
            }

            WhiteLabelUtils.loadImageWithBackground(img, loader, logoMenu, color, 0);

            if (search != null) {
                int replacementTextColor = R.color.white;
                int colorSearch;
                try {
                    if (color instanceof Integer) {
                        colorSearch = (Integer) color;
                    } else if (color instanceof String) {
                        colorSearch = Utils.parserColor((String) color);
                    } else {
                        colorSearch = R.color.white;
                    }
                } catch (Exception e) {
                    colorSearch = R.color.white;
                }
                // A dark background gets white query and hint text, a light one black.
                boolean isDark = Utils.isDarkColor(colorSearch);
                SearchView searchView = (SearchView) MenuItemCompat.getActionView(search);
                TextView textView = searchView.findViewById(R.id.search_src_text);
                textView.setTextColor(getResources().getColor(isDark ? R.color.white : R.color.black));
                textView.setHintTextColor(getResources().getColor(isDark ? replacementTextColor : R.color.black));
            }

            // When the profile has no picture, the company name replaces the logo and the inner
            // toolbar takes the full height of its parent.
            if (!Utils.hasWhiteLabelPicture(w)) {
                nameText.setText(w.getName());
                nameText.setVisibility(View.VISIBLE);
                nameText.setTextColor(Utils.setColorForLuminance(w.getMobileColorPrimary()));
                logoMenu.setVisibility(View.GONE);
                findViewById(R.id.inner_toolbar).getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
    }

    /**
     * Receives only the confirm choice of a question dialog; cancel just closes it.
     */
    public interface DismissListener {

        void onConfirm();
    }

    private AppUpdateChecker updateChecker;

    protected void initUpdateChecker() {
        // The checker reports through updateListener, and of its callbacks only onUpdateRequired
        // has an effect.
        this.updateChecker = new AppUpdateChecker();
        this.updateChecker.checkForUpdate(this.getApplicationContext(), this.updateListener);
    }

    public LifecycleContract updateListener = new LifecycleContract() {

        @Override
        public void onUpdateRequired() {

            if (!isActive()) {
                return;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Dialog dialog = new AlertDialog.Builder(BaseActivity2.this, android.R.style.Theme_Material_Light_Dialog_NoActionBar)
                            .setTitle(R.string.new_version_title).setMessage(R.string.new_version_message)
                            .setPositiveButton(R.string.new_version_update, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Update opens the store and closes this screen; the cancel
                                    // button only closes the dialog.
                                    updateChecker.openStore(BaseActivity2.this);
                                    BaseActivity2.this.finish();
                                }
                            }).setNegativeButton(R.string.new_version_cancel, null).create();


                    // Checked again inside the posted runnable because the activity may finish
                    // between posting and running, and a dialog cannot be shown on a finished
                    // activity.
                    if (!isActive()){
                        return;
                    }

                    dialog.show();
                }
            });
        }

        @Override
        public void onNoUpdate() {
        }

        @Override
        public void onUpdateAvailable() {
        }
    };

    /**
     * Connection to the GPS service; starts location updates once bound.
     */
    protected final ServiceConnection gpsConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared when the connection is lost, so pauseGps and resumeGps skip the service.
            gpsService = null;
        }

        @Override
        public void onNullBinding(ComponentName name) {

        }

        @Override
        public void onBindingDied(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // This is called when the connection with the service has been
            // established, giving us the service object we can use to
            // interact with the service.
            LocalBinder binder = (LocalBinder) service;
            // Location updates start as soon as the binding connects, through resumeGps.
            gpsService = binder.getService();
            resumeGps();
        }
    };

    public void showKeyboard(View view) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null)
            inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    protected void delayUnlock() {
        // Releases the tap lock one second later.
        unlockAfter(1000);
    }

    protected void unlockAfter(int milliseconds) {
        try {
            // The Handler uses the calling thread's looper; if it cannot be created, the lock is
            // released at once.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    clickLocked = false;
                }
            }, milliseconds);
        } catch (Exception runtimeException) {
            clickLocked = false;
        }
    }

    public void openMyLocation() {
        try {
            // Publishes a ranked app shortcut that opens MyLocationActivity with the MY_LOCATION
            // action and stays out of recents, labeled with the notification_panic text; failures
            // are ignored.
            Intent activity = new Intent(this.getApplicationContext(), MyLocationActivity.class);
            activity.setAction("MY_LOCATION");
            activity.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            WhiteLabelUtils.addShortcutWithRank(this, "myLocation", getResources().getString(R.string.notification_panic), getResources().getString(R.string.notification_panic), R.drawable.ic_warning_red, activity, 1);
        } catch (Exception runtimeException) {
        }
    }

    public void createCameraShortcut(Camera2 device, Object resource, Class<?> clz) {
        try {
            // CHECK IF THE SHORTCUT ALREADY EXISTS
            SharedPreferences sp = getSharedPreferences("CAMERA_SHORTCUT", MODE_PRIVATE);
            // The previous camera id is stored in CAMERA_SHORTCUT preferences, so a second call
            // for the same camera right after the first adds nothing.
            int lastCamera = sp.getInt("lastCameraId", 0);
            if (lastCamera == device.getRemoteId()) {
                return;
            }

            // The owner id falls back to 0 when the camera has no user.
            int owner = (device.getUser() != null) ? device.getUser().getId() : 0;

            final Intent activity = new Intent(this.getApplicationContext(), clz);
            activity.setAction("CAMERA_SHORTCUT");
            activity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Both ids are put as strings, so the target screen must read them as strings.
            activity.putExtra("id", "" + device.getRemoteId());
            activity.putExtra("streamName", device.getStreamName());
            activity.putExtra("title", device.getTitle());
            activity.putExtra("isWebRtc", device.isWebrtc());
            activity.putExtra("isP2P", device.isP2P());
            activity.putExtra("factory", device.getFactory());
            activity.putExtra("plan", device.getPlan());
            activity.putExtra("streamUrl", device.getStreamUrl());
            activity.putExtra("webrtcData", device.getWebrtcData());
            activity.putExtra("userId", "" + owner);

            String id = "" + device.getRemoteId();
            WhiteLabelUtils.addShortcut(BaseActivity2.this, id, device.getTitle(), resource, activity);

            // REGISTER THAT THIS CAMERA WAS ALREADY CREATED
            sp = getSharedPreferences("CAMERA_SHORTCUT", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("lastCameraId", device.getRemoteId());
            editor.apply();

            // REMOVE OLDER SHORTCUTS
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
            if (shortcutManager == null) {
                return;
            }
            // Once there are more than three dynamic shortcuts, all are removed except status,
            // this camera and the previous camera; for example, status, 5, 7, 9 and 12 after
            // adding 12 with previous 9 leave status, 9 and 12.
            if (shortcutManager.getDynamicShortcuts().size() > 3) {
                List<String> list = new ArrayList<>();
                for (ShortcutInfo shortcut : shortcutManager.getDynamicShortcuts()) {
                    if (!shortcut.getId().equals("status") && !shortcut.getId().equals(id) && !shortcut.getId().equals("" + lastCamera)) {
                        list.add(shortcut.getId());
                    }
                }
                shortcutManager.removeDynamicShortcuts(list);
            }
        } catch (Exception runtimeException) {
        }
    }

    protected void retryLogin() {
        // Passes the launch extras so that launchAuth can add the current class name to them.
        requireLogin(intentExtras, true);
    }

    public int getNavigationBarHeight() {
        // Computed from WhiteLabelUtils.getScreenHeight and cached; a result of zero or less is
        // computed again on the next call.
        if (navigationBarHeight <= 0) {
            WhiteLabelUtils wutils = new WhiteLabelUtils(this);
            navigationBarHeight = wutils.getScreenHeight();
        }
        return navigationBarHeight;
    }

    public int getStatusBarHeight() {
        if (statusBarHeight <= 0) {
            // Reads the platform status_bar_height dimension; when the resource is missing, the
            // value stays 0 and is looked up again on the next call.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
        }

        return statusBarHeight;
    }

    public int getScreenWidth() {
        return Utils.getWidth(this);
    }

    public void hideKeyboardDelayed() {

        if (!BaseActivity2.this.isFinishing()) {
            // runOnUiThread runs the hide at once when already on the UI thread, so it is deferred
            // only when called from another thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (!BaseActivity2.this.isFinishing() && BaseActivity2.this.getCurrentFocus() != null) {
                        InputMethodManager inputManager = (InputMethodManager) BaseActivity2.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputManager != null) {
                            inputManager.hideSoftInputFromWindow(BaseActivity2.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                }
            });

        }
    }

    public void dismissLoadingDialog() {

        try {

            // Nothing happens while finishing, and the reference is kept then; a failing dismiss
            // still clears it so showLoading can show a new dialog.
            if (isFinishing()) {
                return;
            }

            if (isLoadingShowing()) {
                loadingDialog2.dismiss();
                loadingDialog2 = null;
            }
        } catch (Exception ex) {
            loadingDialog2 = null;
        }

    }

}
