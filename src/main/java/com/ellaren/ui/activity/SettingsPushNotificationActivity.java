/*
 * Edits the push notification preferences of the stored trial user. loadSettings copies the user's
 * six flags into fields, and initRecyclerView builds one switch item per flag. Taps copy each
 * item's pinned state back into its field, and saveSettings sends all the fields through
 * ProfilePresenter.updateSettings. The cancel button and every onResume after setup run
 * resetSettings, which reloads the fields from the user and discards unsaved taps. Item 1 is the
 * master switch, and its value is passed to setOtherItemsEnabled; the panic and chat items exist
 * only when the profile enables those features.
 */
package com.ellaren.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.camera.tasks.ProfilePresenter;
import app.data.access.ProfileRepository;
import app.data.access.TrialRepository;
import com.ellaren.core.view.Utils;
import com.ellaren.domain.model.CameraEvent;
import com.ellaren.domain.model.User;
import com.ellaren.global.R;
import com.ellaren.utils.AnalyticsTracker;
import com.ellaren.utils.WhiteLabelUtils;
import app.contract.ItemActionListener;
import app.contract.ScreenContract;

public class SettingsPushNotificationActivity extends BaseRecyclerActivity {

    private AnalyticsTracker analytics;
    /**
     * Working copies of the user's flags, keyed by item id: 1 all, 2 movement, 3 status, 4 panic,
     * 5 chat, 6 neural.
     */
    private boolean allEnabled, movementEnabled, statusEnabled, panicEnabled, chatEnabled, neuralEnabled;
    /**
     * Set at the end of initRecyclerView, which runs inside onCreate, so even the first onResume
     * re-reads the trial user and resets the toggles.
     */
    private boolean loaded = false;
    private ImageView cancelButton;
    private TextView saveView;
    private Button personalPanicButton;
    private User currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
        analytics = new AnalyticsTracker(this);
        analytics.logAccess("notifications_access");
        currentUser = TrialRepository.getTrial(this);
        cancelButton = findViewById(R.id.cancel_editor);
        saveView = findViewById(R.id.save);
        personalPanicButton = findViewById(R.id.btn_personal_panic);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSettings();
            }
        });
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings();
            }
        });
        personalPanicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same key goes to Utils.isClickBlocked and Utils.clickButtonReleased, so both
                // act on one click guard for this screen.
                if (Utils.isClickBlocked("SettingsPushNotification"))
                    return;
                // Uses request code 2; coming back from ConfigurationActivity passes through
                // onResume, which reloads the settings.
                startActivityForResult(new Intent(SettingsPushNotificationActivity.this, ConfigurationActivity.class), 2);
                Utils.clickButtonReleased(1000, "SettingsPushNotification");
            }
        });
        initRecyclerView();
        WhiteLabelUtils.applyStatusBarColor(this, ProfileRepository.getProfile(this));
    }

    @Override
    protected void onResume() {
        if (loaded) {
            // Re-read so that resetSettings works from the latest stored user rather than the one
            // read in onCreate.
            currentUser = TrialRepository.getTrial(this);
            resetSettings();
        }
        super.onResume();
    }

    void resetSettings() {
        // Overwrites the fields first, so every toggle below reflects the stored user, not pending
        // taps.
        loadSettings();
        updateToggle(1, allEnabled);
        updateToggle(2, movementEnabled);
        updateToggle(3, statusEnabled);
        updateToggle(6, neuralEnabled);
        // Items 4 and 5 are only updated when their feature flag is on, matching the items that
        // initRecyclerView added.
        if (ProfileRepository.isPanicEnabled(this)) {
            updateToggle(4, panicEnabled);
        }
        if (ProfileRepository.isChatEnabled(this)) {
            updateToggle(5, chatEnabled);
        }
        // Reapplies the master switch to the other items, as onItemClick does for id 1.
        setOtherItemsEnabled(allEnabled, 1);
        notifyDataChanged();
        // Undoes the expand call made by onItemClick.
        collapse();
    }

    void saveSettings() {
        showLoading();
        ProfilePresenter presenter = new ProfilePresenter(this, new ScreenContract() {
            @Override
            public void onUnauthorized() {
                retryLogin();
            }

            @Override
            public void onError() {
                // onError, onEmailAlreadyRegistered and onPhoneAlreadyRegistered all show the same
                // update error, tagged with this screen's name.
                showUpdateError("SettingsPushNotificationActivity");
            }

            @Override
            public void onNoPermission() {

            }

            @Override
            public void onEmailAlreadyRegistered() {
                showUpdateError("SettingsPushNotificationActivity");
            }

            @Override
            public void onProfileSaved(User user) {
                showUpdateSuccess("SettingsPushNotificationActivity");
            }

            @Override
            public void onPhoneAlreadyRegistered() {
                showUpdateError("SettingsPushNotificationActivity");
            }
        });
        // allowSendLocation is sent unchanged from the stored user. An unauthorized result goes
        // back to login, and onNoPermission does nothing.
        presenter.updateSettings(allEnabled, movementEnabled, statusEnabled, panicEnabled, chatEnabled, neuralEnabled,
                currentUser.isAllowSendLocation());
    }

    @Override
    public void updateToggle(int type, boolean value) {
        // Skips the update when isActiveFor("updateToogle") is false, when the adapter is not
        // built yet, or when no item has that id, such as 4 or 5 with the feature off.
        if (!isActiveFor("updateToogle"))
            return;
        if (adapter == null)
            return;
        CameraEvent event = adapter.getItemById(type);
        if (event == null)
            return;
        // Changes only the item's state; resetSettings calls notifyDataChanged afterwards to
        // redraw the list.
        event.setPinned(value);
    }

    @Override
    public void initRecyclerView() {
        super.initRecyclerView();
        // The fields must be loaded before the items, since each item takes its initial pinned
        // value from them.
        loadSettings();
        items.add(new CameraEvent(1, getResources().getString(R.string.push_all_enable),
                allEnabled, true));
        // Items 2 to 6 also take allEnabled, the master switch value, as a further constructor
        // argument.
        items.add(new CameraEvent(2, getResources().getString(R.string.push_movement),
                movementEnabled, allEnabled, true));
        items.add(new CameraEvent(3, getResources().getString(R.string.push_status),
                statusEnabled, allEnabled, true));
        if (ProfileRepository.isPanicEnabled(this)) {
            items.add(new CameraEvent(4, getResources().getString(R.string.push_panic),
                    panicEnabled, allEnabled, true));
        } else {
            // With the panic item hidden, the stored user's panic push is forced off.
            currentUser.setPushPanic(false);
            panicEnabled = false;
        }
        if (ProfileRepository.isChatEnabled(this)) {
            items.add(new CameraEvent(5, getResources().getString(R.string.push_chat),
                    chatEnabled, allEnabled, true));
        } else {
            // As in the panic case above, the hidden chat push is forced off on the stored user
            // and in the field, so saveSettings sends false.
            currentUser.setPushChat(false);
            chatEnabled = false;
        }
        items.add(new CameraEvent(6, getResources().getString(R.string.push_neural),
                neuralEnabled, allEnabled, true));
        // Shown only when alerts are enabled and the user has the personal panic permission.
        personalPanicButton.setVisibility(ProfileRepository.isAlertEnabled(this) &&
                currentUser != null && currentUser.getPermissions().getCanSendPersonalPanic() ?
                View.VISIBLE : View.GONE);
        // From here on, onResume reloads the settings on each return to this screen.
        loaded = true;
    }

    private void loadSettings() {
        // Reads the stored user directly; a flag forced off in initRecyclerView was also written
        // to the user, so later reloads keep it off.
        allEnabled = currentUser.isPushAllEnable();
        movementEnabled = currentUser.isPushMovement();
        statusEnabled = currentUser.isPushStatus();
        panicEnabled = currentUser.isPushPanic();
        chatEnabled = currentUser.isPushChat();
        neuralEnabled = currentUser.isPushNeural();
    }

    @Override
    protected ItemActionListener getAdapterConfig() {
        return new ItemActionListener() {
            @Override
            public void onItemProgressChanged(CameraEvent current) {

            }

            @Override
            public void onItemClick(CameraEvent current) {
                // Every tap calls expand before the switch on id runs, even for ids outside 1 to
                // 6.
                expand();
                switch (current.getId()) {
                    case 1:
                        analytics.logTap("notifications_global_switch");
                        // Only id 1 affects other items, by passing its new value to
                        // setOtherItemsEnabled with id 1.
                        allEnabled = current.isPinned();
                        setOtherItemsEnabled(allEnabled, 1);
                        break;
                    case 2:
                        analytics.logTap("notifications_movement_switch");
                        // Each case copies the item's pinned state into its field; nothing is sent
                        // until saveSettings runs.
                        movementEnabled = current.isPinned();
                        break;
                    case 3:
                        analytics.logTap("notifications_status_switch");
                        statusEnabled = current.isPinned();
                        break;
                    case 4:
                        analytics.logTap("notifications_panic_switch");
                        panicEnabled = current.isPinned();
                        break;
                    case 5:
                        analytics.logTap("notifications_chat_switch");
                        chatEnabled = current.isPinned();
                        break;
                    case 6:
                        analytics.logTap("notifications_neural_switch");
                        neuralEnabled = current.isPinned();
                        break;
                }
            }
        };
    }

    @Override
    protected String getTitleText() {
        return getResources().getString(R.string.notification);
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.recycler_config;
    }

    @Override
    protected int getTitleViewId() {
        return R.id.icon_title;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected int getTranslationViewId() {
        return R.id.container_editor;
    }
}
