/*
 * Edits the push alert switches for one camera. onCreate reads the camera id, name and owner flag
 * from parcelled extras and runs CameraStatusTask with the id. onSettingsLoaded stores the
 * returned PushSettings and builds the switch list. Item clicks only update local boolean fields,
 * which saveConfig copies into the settings and sends with the id through the same task, and
 * onSettingsSaved then collapses the editor. cancelEdit reloads the fields from the stored
 * settings and resets the switches.
 */
package com.ellaren.ui.activity;

import app.data.access.ProfileRepository;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.model.CameraEvent;
import com.ellaren.domain.model.PushSettings;
import com.ellaren.global.R;
import com.ellaren.utils.AnalyticsTracker;
import com.ellaren.utils.WhiteLabelUtils;

import app.contract.ItemActionListener;
import app.contract.DateContract;

import app.tasks.CameraStatusTask;

/**
 * Activity usada para a seleção dos alertas PUSH da câmera selecionada
 */
public class CameraConfigActivity extends BaseRecyclerActivity implements DateContract {

    private TextView saveButton;
    /**
     * Set by onSettingsLoaded and then written by saveConfig; loadSwitchStates and saveConfig both
     * need it to be non-null.
     */
    private PushSettings cameraConfig;
    private int cameraId;
    private String cameraName;
    /**
     * Working copies of the switches: item clicks edit them, and saveConfig and cancelEdit read
     * them.
     */
    private boolean allEnabled;
    private ImageView cancelButton;
    private boolean statusEnabled;
    private boolean neuralEnabled;
    private boolean panicEnabled;
    private boolean movementEnabled;
    private boolean isOwner;
    private AnalyticsTracker tracker;

    @Override
    public void onError(Object error) {
        // Every error shows the same generic toast, posted to the UI thread.
        Utils.getMessageString(error);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CameraConfigActivity.this, R.string.error_title, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onUnauthorized() {
        retryLogin();
    }

    private void loadSwitchStates() {
        // Reads from cameraConfig, so it must run after onSettingsLoaded. cancelEdit calls it to
        // discard unsaved clicks.
        allEnabled = cameraConfig.isPushAllEnable();
        movementEnabled = cameraConfig.isPushMovement();
        statusEnabled = cameraConfig.isPushStatus();
        panicEnabled = cameraConfig.isPushPanic();
        neuralEnabled = cameraConfig.isPushNeural();
    }


    @Override
    protected void initRecyclerView() {
        super.initRecyclerView();
        loadSwitchStates();
        // Ids 1–5 are fixed and matched by onItemClick and updateToggle. Id 1 is the master switch, and
        // the other items receive allEnabled as their dependent state.
        items.add(new CameraEvent(1, getResources().getString(R.string.push_all_enable), allEnabled, true));
        items.add(new CameraEvent(2, getResources().getString(R.string.push_movement), movementEnabled, allEnabled, true));
        items.add(new CameraEvent(3, getResources().getString(R.string.push_status), statusEnabled, allEnabled, true));
        // Without panic support, the item is left out and the stored panic flag is forced false,
        // so saveConfig sends false for it.
        if (ProfileRepository.isPanicEnabled(this)) {
            items.add(new CameraEvent(4, getResources().getString(R.string.push_panic), panicEnabled, allEnabled, true));
        } else {
            cameraConfig.setPushPanic(false);
            panicEnabled = false;
        }
        items.add(new CameraEvent(5, getResources().getString(R.string.push_neural), neuralEnabled, allEnabled, true));
    }

    @Override
    protected int getTranslationViewId() {
        return R.id.container_editor;
    }

    @Override
    protected ItemActionListener getAdapterConfig() {
        return new ItemActionListener() {
            @Override
            public void onItemProgressChanged(CameraEvent item) {
            }

            @Override
            public void onItemClick(CameraEvent item) {
                // Any click expands the editor panel, including clicks on ids that have no case.
                expand();
                switch (item.getId()) {

                    case 1:


                        tracker.logTap("camNotifications_global_switch");
                        // The master switch pushes its new state to the other items before
                        // allEnabled is updated.
                        setOtherItemsEnabled(item.isPinned(), 1);
                        allEnabled = item.isPinned();
                        return;
                    case 2:
                        tracker.logTap("camNotifications_movement_switch");
                        movementEnabled = item.isPinned();
                        return;
                    case 3:
                        tracker.logTap("camNotifications_status_switch");
                        statusEnabled = item.isPinned();
                        return;
                    case 4:
                        tracker.logTap("camNotifications_panic_switch");
                        panicEnabled = item.isPinned();
                        return;
                    case 5:
                        tracker.logTap("camNotifications_neural_switch");
                        neuralEnabled = item.isPinned();
                        return;
                    default:
                        return;
                }
            }
        };
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.recycler_config;
    }

    @Override
    protected String getTitleText() {
        return cameraName;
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
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
        tracker = new AnalyticsTracker(this);
        tracker.logAccess("camNotifications_access");
        this.cancelButton = (ImageView) findViewById(R.id.cancel_editor);
        this.saveButton = (TextView) findViewById(R.id.save);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CameraConfigActivity.this.cancelEdit();
            }
        });
        this.saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CameraConfigActivity.this.saveConfig();
            }
        });

        // The extras are unwrapped with Parceler and unboxed; camera_owner is stored in isOwner.
        this.cameraId = ((Integer) org.parceler.Parcels.unwrap(getIntent().getParcelableExtra("camera_id"))).intValue();
        this.cameraName = (String) org.parceler.Parcels.unwrap(getIntent().getParcelableExtra("camera_name"));
        this.isOwner = ((Boolean) org.parceler.Parcels.unwrap(getIntent().getParcelableExtra("camera_owner"))).booleanValue();
        // Loads the current settings. Here it gets only the id, while saveConfig passes the id
        // plus the settings.
        new CameraStatusTask(this, this).execute(new Integer[]{Integer.valueOf(this.cameraId)});
        WhiteLabelUtils.applyStatusBarColor(this, ProfileRepository.getProfile(this));
    }

    @Override
    public void onSettingsLoaded(PushSettings pushSettings) {
        this.cameraConfig = pushSettings;
        // The list is built only after the settings arrive, because initRecyclerView reads them.
        initRecyclerView();
    }

    @Override
    public void updateToggle(int toggleId, boolean flag) {
        // Does nothing when the activity is inactive, when the adapter is not built yet, or when
        // no item has the id, as with id 4 when panic is disabled.
        if ((isActiveFor("updateToogle")) && (this.adapter != null)) {
            CameraEvent isEnabled = this.adapter.getItemById(toggleId);
            if (isEnabled != null) {
                isEnabled.setPinned(flag);
            }
        }
    }

    @Override
    public void onSettingsSaved(PushSettings pushSettings) {
        // Saving only collapses the editor, since the fields already match what was sent.
        collapse();
    }

    /**
     * Manipula internamente as variáveis ao cancelar as alterações
     */
    void cancelEdit() {
        // Restores the fields from cameraConfig, which holds the last loaded or saved values, so
        // any unsaved clicks are dropped.
        loadSwitchStates();
        updateToggle(1, this.allEnabled);
        updateToggle(2, this.movementEnabled);
        updateToggle(3, this.statusEnabled);
        updateToggle(5, this.neuralEnabled);
        // Id 4 exists only when panic is enabled, matching initRecyclerView.
        if (ProfileRepository.isPanicEnabled(this)) {
            updateToggle(4, this.panicEnabled);
        }
        // The master switch is re-applied to the other items after the individual toggles are
        // reset, and then the list is redrawn.
        setOtherItemsEnabled(this.allEnabled, 1);
        notifyDataChanged();
        collapse();
    }

    /**
     * Manipula internamente as variáveis para orientar um salvamento
     */
    void saveConfig() {
        // Panic is written from panicEnabled, which is false whenever the panic item was left out.
        this.cameraConfig.setPushAllEnable(this.allEnabled);
        this.cameraConfig.setPushMovement(this.movementEnabled);
        this.cameraConfig.setPushStatus(this.statusEnabled);
        this.cameraConfig.setPushPanic(this.panicEnabled);
        this.cameraConfig.setPushNeural(this.neuralEnabled);
        // Same task as in onCreate, now given the id and the updated settings; onSettingsSaved
        // follows.
        new CameraStatusTask(this, this).execute(new Object[]{Integer.valueOf(this.cameraId), this.cameraConfig});
    }
}
