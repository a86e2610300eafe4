/*
 * Runs the account settings screen: it lists the signed-in user and one settings entry in a
 * RecyclerView and handles profile edits and password changes. Form edits come in through
 * FormListener callbacks, which store the field values and slide a save/cancel editor bar into
 * view with a rebound Spring. Save sends the stored fields through ProfilePresenter, and a
 * password change goes through SignInPresenter. Their callbacks return early once the activity is
 * inactive; on the UI thread they dismiss the loading dialog and show a toast, and on success they
 * also hide the editor bar.
 */
package com.ellaren.ui.activity;

import app.data.access.ProfileRepository;
import app.data.access.TrialRepository;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.EllarenApplication;
import com.ellaren.core.view.Utils;
import com.ellaren.domain.model.ConfigHeader;
import com.ellaren.domain.model.ConfigItem;
import com.ellaren.domain.model.ConfigUser;
import com.ellaren.domain.model.User;
import com.ellaren.global.R;
import com.ellaren.utils.AnalyticsTracker;
import com.ellaren.utils.ConfigLineDecoration;
import com.ellaren.utils.LayoutManagers;
import com.ellaren.utils.WhiteLabelUtils;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;

import adapters.ConfigAdapter;

import app.dialog.ChangePasswordDialog;
import app.functional.IntTransform;
import app.styles.ConfigAdapterHelper;

import app.camera.tasks.ProfilePresenter;
import app.camera.tasks.SignInPresenter;

import app.contract.FormListener;
import app.contract.NavigationListener;
import app.contract.ScreenContract;

import java.util.ArrayList;

/**
 * Receives form callbacks from ConfigAdapter, since it passes itself as the third adapter argument
 * in onCreate, and drives the editor bar from them.
 */
public class SettingsUser extends BaseActivity2 implements FormListener {
    private Toolbar toolbar;
    private TextView iconTitle;
    private RecyclerView recyclerView;
    private FrameLayout editorContainer;
    private ImageView cancelEditorButton;
    private TextView saveButton;
    /**
     * Created once and then cleared and refilled by loadConfigItems, so the list handed to
     * ConfigAdapter stays the one being rebuilt.
     */
    private ArrayList<IntTransform> configItems;
    /**
     * These four values stay null until the first onFormChanged, and saveUser sends them as they
     * were last reported.
     */
    private String firstName;
    private String lastName;
    private String phone;
    private String email;
    private ConfigUser userItem;
    private AnalyticsTracker tracker;
    /**
     * Set only by onFormChanged and by the cancel button, and saveUser does nothing while it is
     * false.
     */
    private boolean editorEnabled = false;
    /**
     * The pixel distance the editor bar travels, read in onCreate before the spring listener is
     * attached.
     */
    private int toolbarHeight;
    private Spring spring;
    /**
     * Maps spring value 0 to the bar pushed down by toolbarHeight with an opaque toolbar, and
     * value 1 to the bar in place with a transparent toolbar; with toolbarHeight 112 and value
     * 0.5, translation is 56 and alpha 0.5.
     */
    private SimpleSpringListener springListener = new SimpleSpringListener() {
        @Override
        public void onSpringUpdate(Spring spring) {
            super.onSpringUpdate(spring);
            // Calculate the current translation Y value.
            float valueY = (float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0, 1, toolbarHeight, 0);
            float toolbarAlpha = (float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0, 1, 1, 0);

            editorContainer.setTranslationY(valueY);
            toolbar.setAlpha(toolbarAlpha);
        }
    };

    /**
     * Compared exactly with 0 and 1 by the show and hide methods, so while the spring is
     * mid-animation neither method starts a new one.
     */
    private double getSpringValue() {
        return getSpring().getCurrentValue();
    }

    /**
     * The cancel button uses this to rebuild the rows from stored data, so the rows show the
     * stored values again.
     */
    private void refreshConfig() {
        if (!isActive()) {
            return;
        }

        loadConfigItems();
    }

    private void saveUser() {
        // Nothing is sent until a form change has enabled the editor.
        if (!editorEnabled) {
            return;
        }

        // The error callbacks and onUserUpdated dismiss this loading dialog, while onUnauthorized
        // hands control to retryLogin.
        showLoading();
        // Each outcome arrives through a different callback: onUnauthorized is unauthorized,
        // onError is a generic failure, onEmailAlreadyRegistered is a used email,
        // onPhoneAlreadyRegistered is a used phone, and onProfileSaved is success.
        new ProfilePresenter(this, new ScreenContract() {
            @Override
            public void onUnauthorized() {
                retryLogin();
            }

            @Override
            public void onError() {
                showErrorToast(R.string.error_update_user);
            }

            @Override
            public void onNoPermission() {

            }

            @Override
            public void onEmailAlreadyRegistered() {
                showErrorToast(R.string.email_used);
            }

            @Override
            public void onProfileSaved(User data) {
                onUserUpdated(data);
            }

            @Override
            public void onPhoneAlreadyRegistered() {
                showErrorToast(R.string.phone_used);
            }
        }).updateProfile(lastName, firstName, email, phone);
    }


    private void showToast(int message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Created lazily on first use, which may be onAttachedToWindow; bounciness 0 keeps the bar
     * from overshooting its end positions.
     */
    private Spring getSpring() {
        if (spring == null) {
            spring = SpringSystem.create().createSpring()
                    .setSpringConfig(SpringConfig.fromBouncinessAndSpeed(0.f, 20));
        }
        return spring;
    }

    @Override
    public void onFormChanged(String firstName, String email, String lastName, String phone, boolean editorEnabled) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.phone = phone;
        this.email = email;
        this.editorEnabled = editorEnabled;

        // Slide the editor bar in if it is hidden.
        if (getSpringValue() == 0) {
            // Resetting the current value to 0 before setting the end value makes the slide start
            // from the hidden position.
            getSpring().setCurrentValue(0).setEndValue(1);
        }
    }

    @Override
    public void onChangePasswordClicked() {
        tracker.logTap("accSetting_change_pwd");
        ChangePasswordDialog dialog = new ChangePasswordDialog();
        dialog.show(getSupportFragmentManager(), ChangePasswordDialog.class.getName());
    }

    /**
     * Presenter callbacks may arrive off the main thread, so the dialog and toast work is posted
     * to the UI thread.
     */
    public void showErrorToast(int message) {
        if (!isActive()) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
                showToast(message);
            }
        });
    }

    /**
     * The error argument must not be null, because equals is called on it.
     */
    public void onPasswordChangeFailed(final String error) {
        if (!isActive()) {
            return;
        }

        Utils.MyNotifyDataSetChanged(this, recyclerView);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Integer message = R.string.error_password_updated;
                // Only this exact code shows the wrong-current-password message, and any other
                // code keeps the generic failure message.
                if (error.equals("PROFILE_CHANGE_PASSWORD_ERROR_WRONG_PASS")) {
                    message = R.string.invalid_actual_password;
                }
                showToast(message);
                dismissLoadingDialog();
            }
        });
    }

    /**
     * On success the editor bar is hidden as well, though editorEnabled keeps its last value.
     */
    public void onPasswordChanged() {
        if (!isActive()) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(R.string.password_updated);
                dismissLoadingDialog();
                onFormUnchanged();
            }
        });
    }

    /**
     * A null user only refreshes the rows; a user is written into userItem only when that row is
     * still in the list, since indexOf returns -1 after a rebuild without a user.
     */
    public void onUserUpdated(User user) {
        if (!isActive()) {
            return;
        }

        if (user != null) {
            int key = configItems.indexOf(userItem);
            if (key != -1) {
                userItem.setUser(user);
                configItems.set(key, userItem);
            }
        }
        Utils.MyNotifyDataSetChanged(this, recyclerView);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
                onFormUnchanged();
                showToast(R.string.updated_user);
            }
        });
    }

    /**
     * Hides the bar only and leaves editorEnabled unchanged, so only the cancel button clears it.
     */
    @Override
    public void onFormUnchanged() {
        // Slide the editor bar out if it is shown.
        if (getSpringValue() == 1) {
            getSpring().setCurrentValue(1).setEndValue(0);
        }
    }

    /**
     * With a user and full mode it builds five rows: header(sections[0]), the user row, a blank
     * header, item 1 titled titles[1], and a blank header. With no user it builds one item titled
     * titles[2], or nothing in limited mode.
     */
    public void loadConfigItems() {
        if (!Utils.activityIsActive(this))
            return;

        if (configItems == null) {
            configItems = new ArrayList<>();
        } else {
            configItems.clear();
        }
        try {
            String[] sections = getResources().getStringArray(R.array.headers);
            // A null result means no user, so both the user section and the closing header are
            // left out.
            User user = TrialRepository.loadTrial(this, true);
            boolean showUser = (user != null);

            if (showUser) {
                userItem = new ConfigUser();
                userItem.setUser(user);

                configItems.add(new ConfigHeader(sections[0]));
                configItems.add(userItem);
                configItems.add(new ConfigHeader());
            }

            if (!EllarenApplication.limitedMode) {
                String[] titles = getResources().getStringArray(R.array.config);
                String title = showUser ? titles[1] : titles[2];
                configItems.add(new ConfigItem(1, title, R.mipmap.ic_arrow, showUser));
            }

            if (showUser) {
                configItems.add(new ConfigHeader());
            }
        } catch (Exception e) {
        }

        Utils.MyNotifyDataSetChanged(this, recyclerView);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Paired with removal in onDetachedFromWindow, so spring updates only touch views while
        // the window is attached.
        getSpring().addListener(springListener);
    }

    @Override
    public void onBackPressed() {
        // Both back and the toolbar home button finish with RESULT_OK whether or not anything was
        // saved.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_config);
        tracker = new AnalyticsTracker(this);
        tracker.logAccess("accSetting_access");
        toolbar = findViewById(R.id.toolbar);
        iconTitle = findViewById(R.id.icon_title);
        recyclerView = findViewById(R.id.recycler_config);
        editorContainer = findViewById(R.id.container_editor);
        cancelEditorButton = findViewById(R.id.cancel_editor);
        saveButton = findViewById(R.id.save);

        cancelEditorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editorEnabled = false;
                onFormUnchanged();
                refreshConfig();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveUser();
            }
        });

        WhiteLabelUtils.setupToolbar(this, toolbar);
        WhiteLabelUtils.setOptionalText(iconTitle, getResources().getString(R.string.user_account), ContextCompat.getColor(this, R.color.white));
        LayoutManagers.attachLinearLayoutManager(this, recyclerView);
        // Read here so the listener has a height before the bar first animates.
        toolbarHeight = getResources().getDimensionPixelSize(R.dimen.toolbar_height_inverted);
        recyclerView.addItemDecoration(new ConfigLineDecoration(getResources()));
        // If setShape throws IllegalArgumentException, the toolbar keeps its layout shape and
        // setup continues.
        try {
            Utils.setShape(toolbar, ProfileRepository.getProfile(this));
        } catch (IllegalArgumentException e) {
        }
        WhiteLabelUtils.applyStatusBarColor(this, ProfileRepository.getProfile(this));
        // Runs before the adapter is created so configItems is non-null when passed in.
        loadConfigItems();

        // An adapter is only created when none is set, so the first list reference stays bound.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new ConfigAdapter(configItems, ConfigAdapterHelper.getImageLoader(this), this));
        }
    }

    @Override
    public void onDetachedFromWindow() {
        getSpring().removeListener(springListener);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    public void changePassword(String oldPass, String newPass) {
        // Dismissed by onPasswordChangeFailed or onPasswordChanged, or left to retryLogin on an
        // unauthorized result.
        showLoading();
        tracker.logTap("passChange_change_tap");
        // The listener carries the outcome: onUnauthorized is unauthorized, onError passes the
        // error code, and onSuccess is success.
        SignInPresenter signIn = new SignInPresenter(this, new NavigationListener() {
            @Override
            public void onUnauthorized() {
                retryLogin();
            }

            @Override
            public void onError(String error) {
                onPasswordChangeFailed(error);
            }

            @Override
            public void onSuccess() {
                onPasswordChanged();
            }
        });
        signIn.signIn(oldPass, newPass);
    }
}
