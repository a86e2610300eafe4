package com.ellaren.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ellaren.EllarenApplication;
import com.ellaren.core.view.Utils;
import com.ellaren.domain.model.ChatGroup;
import com.ellaren.global.R;
import com.ellaren.utils.AnalyticsTracker;
import com.ellaren.utils.WhiteLabelUtils;

import java.util.ArrayList;
import java.util.List;

import adapters.ChatListAdapter;
import app.data.access.CachedListRepository;
import app.data.access.ProfileRepository;
import app.tasks.ChatGroupsTask;
import app.tasks.MarkReadTask;
import app.contract.ConversationListener;
import app.contract.EventsContract;

/**
 * Lists chat groups, for one camera when CAMERA_ID is nonzero. The cached list is shown first only
 * in the all-groups case (id 0). chatGroups is only ever cleared and refilled, never reassigned.
 */
public class ChatListActivity extends BaseActivity2 {
    private AnalyticsTracker analyticsTracker;
    private List<ChatGroup> chatGroups = new ArrayList<>();
    private int cameraId;
    private String cameraTitle;
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            syncGroups();
        }
    };
    private ChatListAdapter adapter;
    private RecyclerView recyclerView;
    private TextView noGroupsText;

    private SwipeRefreshLayout swipeRefresh;
    private ConversationListener groupClickListener = new ConversationListener() {
        @Override
        public void onItemClick(int position) {
            if (position == RecyclerView.NO_POSITION) return;
            // Taps are ignored while the click lock is held. The position indexes chatGroups, so that
            // list must change only together with an adapter refresh.
            if (!checkAndLock()) {
                openChatGroup(chatGroups.get(position));
                delayUnlock();
            }
        }
    };

    private void setupList() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ChatListAdapter(chatGroups, groupClickListener);
        recyclerView.setAdapter(adapter);
        // Only the unfiltered list (id 0) shows cached entries, and the sync below then replaces
        // them.
        if (cameraId == 0) {
            loadCachedGroups();
        }
        syncGroups();
    }

    private void loadCachedGroups() {
        List<ChatGroup> cached = CachedListRepository.getCachedEntries(getApplicationContext());
        // A null or empty cache leaves the current list unchanged.
        if (cached != null && cached.size() > 0) {
            chatGroups.clear();
            chatGroups.addAll(cached);
            adapter.notifyDataSetChanged();
        }
    }

    private void syncGroups() {
        this.noGroupsText.setText(R.string.wait_sync);
        this.swipeRefresh.setRefreshing(true);
        new ChatGroupsTask(this, new EventsContract() {
            @Override
            public void onUnauthorized() {
                // This task reports an ended session through onUnauthorized, so it is routed to
                // retryLogin.
                retryLogin();
            }

            @Override
            public void onLoadFailed(String message) {
                // The message argument is not shown; the user always sees the generic error title.
                Toast.makeText(ChatListActivity.this, R.string.error_title, Toast.LENGTH_SHORT).show();
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onGroupsLoaded(List<ChatGroup> items) {
                // Per-group counts and last messages are applied before the list is swapped, so
                // the single refresh below already shows them.
                for (ChatGroup group : items) {
                    loadGroupSettings(group);
                }
                if (!chatGroups.isEmpty()) {
                    chatGroups.clear();
                }
                chatGroups.addAll(items);
                swipeRefresh.setRefreshing(false);
                adapter.notifyDataSetChanged();
                // The placeholder, which still holds the wait text, is visible only for an empty
                // result.
                noGroupsText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                // a single group is opened right away
                if (items.size() == 1) {
                    openChatGroup(items.get(0));
                }
            }
        }).execute(cameraId, cameraTitle);
    }

    private void openChatGroup(final ChatGroup group) {
        new MarkReadTask(this, group, new EventsContract.EventCallback() {
            @Override
            public void onUnauthorized() {
                retryLogin();
            }

            @Override
            public void onMarkReadFailed(String message, ChatGroup group) {
                // An "unauthorized" message returns before anything else, so the group stays in
                // both the list and the cache.
                if (message.equals("unauthorized")) {
                    return;
                }
                dismissLoadingDialog();
                // Relies on ChatGroup equality. At -1 the list is left alone, but the cache entry
                // is still deleted below.
                int position = chatGroups.indexOf(group);
                if (position >= 0) {
                    chatGroups.remove(position);
                    Utils.MyNotifyDataItemRemoved(ChatListActivity.this, recyclerView, position);
                }
                CachedListRepository.deleteEntry(getApplicationContext(), group);
                Toast.makeText(ChatListActivity.this, R.string.not_chat_groups, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onMarkedRead(ChatGroup group) {
                analyticsTracker.logAccess("chatList_chat_tap");
                dismissLoadingDialog();
                Intent intent = new Intent(ChatListActivity.this, ChatConversationActivity.class);
                intent.putExtra("CHAT_GROUP", group);
                startActivityForResult(intent, 1001);
            }
        }).execute();
    }

    private void loadGroupSettings(ChatGroup group) {
        // Each group has its own preferences file named after its id; mode 0 is MODE_PRIVATE.
        SharedPreferences prefs = getSharedPreferences(String.valueOf(group.getId()), 0);
        if (prefs.contains(EllarenApplication.UNREAD_MESSAGES_KEY)) {
            int badge = prefs.getInt(EllarenApplication.UNREAD_MESSAGES_KEY, 0);
            if (badge > 0) {
                // Badge formatting: 5 becomes "05", 42 stays "42", and 100 or more becomes "+99".
                // A stored 0 or negative value leaves the previous count untouched.
                group.setMessageCount(badge < 100 ? badge < 10 ? "0" + String.valueOf(badge) : String.valueOf(badge) : "+99");
            }
        } else {
            // A missing key clears the count, unlike a stored zero.
            group.setMessageCount(null);
        }
        if (prefs.contains(EllarenApplication.LAST_MESSAGE_KEY)) {
            group.setLastMessage(prefs.getString(EllarenApplication.LAST_MESSAGE_KEY, ""));
        } else {
            group.setLastMessage(null);
        }
    }

    private void loadAllGroupSettings(List<ChatGroup> groups) {
        for (ChatGroup group: groups) {
            loadGroupSettings(group);
        }
    }

    private void setupTitle() {
        // A null or empty camera title falls back to the generic groups title.
        if (cameraTitle == null || cameraTitle.length() <= 0) {
            showMessage(R.string.my_groups);
        } else {
            setActionBarTitle(cameraTitle);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves exactly like back.
        super.onBackPressed();
        return true;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);
        WhiteLabelUtils.applyStatusBarColor(this, ProfileRepository.getProfile(this));
        Bundle extras = getIntent().getExtras();
        // Without extras the activity finishes, and nothing below, analytics included, runs.
        if (extras == null) {
            finish();
            return;
        }
        analyticsTracker = new AnalyticsTracker(this);
        analyticsTracker.logAccess("chatList_access");
        // Missing keys keep the defaults 0 and null; 0 selects the unfiltered list with cache.
        cameraId = extras.getInt("CAMERA_ID", cameraId);
        cameraTitle = extras.getString("CAMERA_TITLE", cameraTitle);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_groups);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        noGroupsText = (TextView) findViewById(R.id.no_groups_found);
        // The listener is attached before setupList, which starts the first sync.
        swipeRefresh.setOnRefreshListener(refreshListener);
        setupTitle();
        setupList();
    }

    protected void onResume() {
        super.onResume();
        // adapter is unset only when onCreate finished early, and then onResume is not reached.
        // Settings are reloaded so counts changed while away show up, but only when adapter.getItemCount() is
        // positive.
        if (adapter.getItemCount() > 0) {
            loadAllGroupSettings(chatGroups);
            adapter.notifyDataSetChanged();
        }
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onDestroy() {
        super.onDestroy();
    }
}
