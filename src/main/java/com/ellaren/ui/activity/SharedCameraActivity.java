/*
 * Shows and edits the list of users one camera is shared with, plus a per-camera chat switch.
 * Share requests go through a CameraShareInteractor. Replies to loading, removal and chat changes
 * arrive on the callback field, which posts view changes with runOnUiThread. The sharedUsers list
 * is the same object the adapter displays, so every change mutates it in place and then notifies
 * the recycler view. Package-level static accessors let the share dialog classes reach this
 * private state. The chat switch is made clickable and enabled only while at least one user is
 * shared.
 */
package com.ellaren.ui.activity;

import app.data.access.ProfileRepository;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adapters.SharedCameraAdapter;

import app.contract.PlayerContract;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.interactors.CameraShareInteractor;
import com.ellaren.domain.model.SettingItem;
import com.ellaren.global.R;
import com.ellaren.ui.adapter.EmptyRecyclerView;
import com.ellaren.utils.AnalyticsTracker;
import com.ellaren.utils.LayoutManagers;
import com.ellaren.utils.WhiteLabelUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

/**
 * A screen with the list of users the camera is shared with.
 *
 */
public class SharedCameraActivity extends BaseActivity2 implements SwipeRefreshLayout.OnRefreshListener {

    private CameraShareInteractor interactor;
    private int cameraId;

    private EmptyRecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private FloatingActionButton fabShare;
    private SwitchCompat chatSwitch;
    private RelativeLayout chatLayout;

    /**
     * Assigned once here. The adapter and the share classes hold this same list, so change its
     * contents rather than replacing the reference.
     */
    private ArrayList<SettingItem> sharedUsers = new ArrayList<>();
    private SharedCameraAdapter sharedCameraAdapter;
    private AnalyticsTracker analytics;

    // Accessors used by the share dialog classes
    static AnalyticsTracker getAnalytics(SharedCameraActivity activity) {
        return activity.analytics;
    }

    static CameraShareInteractor getInteractor(SharedCameraActivity activity) {
        return activity.interactor;
    }

    static int getCameraId(SharedCameraActivity activity) {
        return activity.cameraId;
    }

    static ArrayList<SettingItem> getSharedUsers(SharedCameraActivity activity) {
        return activity.sharedUsers;
    }

    static EmptyRecyclerView getRecyclerView(SharedCameraActivity activity) {
        return activity.recyclerView;
    }

    /**
     * Can be called off the UI thread because hideRefreshing posts its work with runOnUiThread.
     */
    static void stopLoading(SharedCameraActivity activity) {
        activity.hideRefreshing();
    }

    static void showSharedUsers(SharedCameraActivity activity, ArrayList<SettingItem> users, boolean hasChat) {
        activity.onSharedUsersLoaded(users, hasChat);
    }

    static void setChatClickable(SharedCameraActivity activity, boolean clickable) {
        activity.postChatClickable(clickable);
    }

    static void setChatEnabled(SharedCameraActivity activity, boolean enabled) {
        activity.postChatEnabled(enabled);
    }

    static void setChatChecked(SharedCameraActivity activity, boolean checked) {
        activity.applyChatChecked(checked);
    }

    /**
     * The toolbar up arrow acts like back; returning true tells the framework the navigation was
     * handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        super.onBackPressed();
        return true;
    }

    private void setupFabListener() {
        fabShare.setOnClickListener(new ShareFabClickListener(SharedCameraActivity.this));
    }

    private void hideRefreshing() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Runs on the UI thread, reached from onUsersLoaded. The list is cleared and refilled so the
     * adapter keeps the same list object. applyChatChecked runs before addAll, but its delayed
     * check reads the list two seconds later, when it is already filled. Example: 3 users with
     * hasChat true leave the switch checked, clickable and enabled. 0 users leave it showing
     * hasChat but disabled and not clickable.
     */
    private void onSharedUsersLoaded(ArrayList<SettingItem> sharedUsers, boolean hasChat) {
        hideRefreshing();

        if (!this.sharedUsers.isEmpty())
            this.sharedUsers.clear();

        // The chat row shows only when ProfileRepository.isChatEnabled is true.
        chatLayout.setVisibility(ProfileRepository.isChatEnabled(SharedCameraActivity.this) ? View.VISIBLE : View.GONE);
        applyChatChecked(hasChat);
        this.sharedUsers.addAll(sharedUsers);
        postChatClickable(this.sharedUsers.size() != 0);
        postChatEnabled(this.sharedUsers.size() != 0);

        Utils.MyNotifyDataSetChanged(SharedCameraActivity.this, recyclerView);
    }

    /**
     * When checkAndLock returns true the load is skipped. showLoading is true for the first load
     * from onCreate and false for pull-to-refresh, where SwipeRefreshLayout already shows its own
     * spinner.
     */
    private void loadSharedUsers(boolean showLoading) {
        if (checkAndLock())
            return;

        if (showLoading)
            swipeRefresh.setRefreshing(true);

        // Replies reach callback; onUsersLoaded and the error handlers hide the spinner again.
        interactor.shareCamera(cameraId, callback);
    }

    /**
     * Posts through runOnUiThread so worker-thread callers can use it; on the UI thread Android
     * runs the action at once.
     */
    private void postChatClickable(boolean clickable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatSwitch.setClickable(clickable);
            }
        });
    }

    private void postChatEnabled(boolean enabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatSwitch.setEnabled(enabled);
            }
        });
    }

    /**
     * Must run on the UI thread because it sets the switch directly; every caller posts to the UI
     * thread first. The delayed re-check sets enabled and clickable from whether sharedUsers is
     * empty at that moment, not from the chat reply.
     */
    private void applyChatChecked(boolean checked) {
        chatSwitch.setChecked(checked);

        // Re-enable the switch after a short delay
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (this) {
                        // The monitor is this anonymous Runnable, which nothing else references,
                        // so this acts as a pause of about 2000 ms.
                        wait(2000);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                chatSwitch.setEnabled(!sharedUsers.isEmpty());
                                chatSwitch.setClickable(!sharedUsers.isEmpty());
                            }
                        });
                    }
                }
                catch (Exception x) {

                }
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_shared_camera);

        Bundle bundle = getIntent().getExtras();

        // Without extras the screen closes before any field is set, so no load or listener is
        // started.
        if (bundle == null) {
            finish();
            return;
        }

        analytics = new AnalyticsTracker(this);
        analytics.logAccess("camShare_access");
        interactor = new CameraShareInteractor(this);
        // Falls back to 0 when the id_camera extra is absent.
        cameraId = bundle.getInt("id_camera", 0);
        fabShare = (FloatingActionButton)findViewById(R.id.fab_shared_camera);
        recyclerView = findViewById(R.id.recycler_view_shared);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        chatSwitch = findViewById(R.id.switch_chat);
        chatLayout = findViewById(R.id.layout_enable_chat);

        LayoutManagers.attachVerticalLayoutManager(SharedCameraActivity.this, recyclerView, false);
        recyclerView.setEmptyView(findViewById(R.id.empty_view));
        swipeRefresh.setOnRefreshListener(this);

        // The adapter reports a row tap through onRemoveRequested with that row's user. Here that
        // tap asks to confirm removal.
        sharedCameraAdapter = new SharedCameraAdapter(sharedUsers, new PlayerContract.VideoCallback() {
            @Override
            public void onRemoveRequested(final SettingItem user) {
                analytics.logTap("camShare_delete_tap");

                // Delete
                AlertDialog.Builder alert = new AlertDialog.Builder(SharedCameraActivity.this);
                alert.setTitle(R.string.delete);
                alert.setMessage(SharedCameraActivity.this.getResources().getString(R.string.remove_share_user, user.getValue()));
                alert.setNegativeButton(R.string.cancel, null);
                alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The result arrives through callback.onUserRemoved, which takes the row
                        // out of the list.
                        interactor.removeShare(cameraId, user, callback);
                    }
                });
                alert.show();
            }
        });

        recyclerView.setAdapter(sharedCameraAdapter);
        swipeRefresh.setVisibility(View.VISIBLE);
        setupFabListener();
        setTitle(R.string.share);
        // The first load runs after the adapter and the refresh listener are attached, so the
        // reply has a list and a view to fill.
        loadSharedUsers(true);

        WhiteLabelUtils.applyStatusBarColor(this, ProfileRepository.getProfile(SharedCameraActivity.this));

        // Chat switch
        chatSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch flips its own checked state before this listener runs, so a rejected
                // tap flips it back to what was shown.
                if (checkAndLock()) {
                    chatSwitch.setChecked(!chatSwitch.isChecked());
                    return;
                }

                // Lock the switch until the reply comes back. onChatSaved and onChatSaveFailed
                // reapply the state, and the timer in applyChatChecked unlocks it.
                postChatEnabled(false);
                postChatClickable(false);

                // Send chat checked
                analytics.logTap("camShare_chat_switch");
                // isChecked() here is the new state the user just chose.
                interactor.setChatAccess(cameraId, chatSwitch.isChecked(), callback);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        loadSharedUsers(false);
    }

    /**
     * Handles the replies to load, remove and chat requests. Each handler calls unlockAfter, with
     * 2000 for the two chat replies and 1000 for the rest, and posts its view changes with
     * runOnUiThread.
     */
    public PlayerContract callback = new PlayerContract() {
        @Override
        public void onUnauthorized() {
            unlockAfter(1000);
            stopLoading(SharedCameraActivity.this);
            retryLogin();
        }

        // onChatSaved and onChatSaveFailed both apply the chat state the server returned.
        @Override
        public void onChatSaved(boolean enabled) {
            unlockAfter(2000);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setChatChecked(SharedCameraActivity.this, enabled);
                }
            });
        }

        @Override
        public void onNoPermission() {
            unlockAfter(1000);
            stopLoading(SharedCameraActivity.this);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SharedCameraActivity.this, R.string.not_has_permission, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onUserRemoved(final SettingItem user) {
            unlockAfter(1000);
            stopLoading(SharedCameraActivity.this);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The index is read before removal so the adapter is told which position left;
                    // indexOf and remove(Object) both use equals, so they find the same entry.
                    int index = getSharedUsers(SharedCameraActivity.this).indexOf(user);
                    getSharedUsers(SharedCameraActivity.this).remove(user);
                    // An empty list after the removal leaves the chat switch disabled and not
                    // clickable.
                    setChatClickable(SharedCameraActivity.this, getSharedUsers(SharedCameraActivity.this).size() != 0);
                    setChatEnabled(SharedCameraActivity.this, getSharedUsers(SharedCameraActivity.this).size() != 0);
                    Utils.MyNotifyDataItemRemoved(SharedCameraActivity.this, getRecyclerView(SharedCameraActivity.this), index);
                }
            });

            // Posted after the list update; both runnables reach the UI thread in that order.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SharedCameraActivity.this, getString(R.string.shared_removed, user.getValue()), Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onError() {
            unlockAfter(1000);
            stopLoading(SharedCameraActivity.this);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SharedCameraActivity.this, R.string.connection_error_simple, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onChatSaveFailed(boolean enabled) {
            unlockAfter(2000);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setChatChecked(SharedCameraActivity.this, enabled);
                }
            });
        }

        @Override
        public void onUsersLoaded(final ArrayList<SettingItem> users, final boolean hasChat) {
            // There is no stopLoading here because onSharedUsersLoaded hides the spinner itself.
            unlockAfter(1000);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showSharedUsers(SharedCameraActivity.this, users, hasChat);
                }
            });
        }
    };

}
