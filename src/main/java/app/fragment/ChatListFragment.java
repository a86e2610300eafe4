/*
 * Shows the user's chat groups in a pull-to-refresh list. The list is filled by a background
 * ChatGroupsTask, and CachedListRepository entries are used whenever the in-memory list is empty.
 * onCreateView binds the views; onActivityCreated then builds the ChatAdapter over the shared
 * chats list, chooses between syncing and showing passed-in chats, and registers for group
 * changes. A tap goes through onItemClick, a navigation lock and MarkReadTask before
 * ChatConversationActivity opens, while group-change callbacks repaint single rows. Unauthorized
 * results from either task end in finishAndReturn, which runs onDestroy and hands control to the
 * host BaseActivity.
 */
package app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.model.ChatGroup;
import com.ellaren.domain.model.User;
import com.ellaren.global.R;
import com.ellaren.ui.activity.BaseActivity;
import com.ellaren.ui.activity.ChatConversationActivity;
import com.ellaren.ui.adapter.EmptyRecyclerView;
import com.ellaren.utils.AnalyticsTracker;
import com.ellaren.utils.LayoutManagers;
import com.ellaren.utils.WhiteLabelUtils;

import adapters.ChatAdapter;
import adapters.FilterableListAdapter;

import app.contract.EventsContract;
import app.contract.ItemChangeListener;
import app.data.access.CachedListRepository;
import app.data.access.TrialRepository;
import app.tasks.ChatGroupManager;
import app.tasks.ChatGroupsTask;
import app.tasks.MarkReadTask;

import factories.ItemViewFactory;
import presenters.ChatItemPresenter;
import recycler.ReleasableAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChatListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ItemChangeListener{

    /**
     * These views are bound in onCreateView, so every method that touches them needs onCreateView
     * to have run first.
     */
    EmptyRecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    TextView emptyView;
    /**
     * Read from the ID_LOADING argument in onActivityCreated; it is 0 when no arguments were
     * given.
     */
    private int loadingId;
    /**
     * Set from the trial user's getUserId in onActivityCreated, only when TrialRepository returns
     * a trial.
     */
    private int maxCameras;
    private AnalyticsTracker tracker;
    /**
     * This list is handed to the ChatAdapter constructor. Syncs and cache loads clear and refill
     * it in place rather than reassigning it, so that object stays the one being updated. An
     * argument under HAS_GROUP_CAMERAS replaces it before the adapter is built.
     */
    private ArrayList<ChatGroup> chats = new ArrayList<>();
    /**
     * Starts false and changes only through setVisibleToUser, which onDestroy calls with false.
     * While it is false, canShowContent blocks refreshes and chat opening.
     */
    private boolean visibleToUser = false;
    /**
     * Listens for new messages of every group while the list lives, keeping unread counts and last
     * messages up to date.
     */
    private ChatGroupManager groupManager;
    /**
     * Registered through the static ChatGroupManager.addGroupChangeListener at the end of
     * onActivityCreated and removed first in onDestroy. The repaint is posted to the UI thread
     * because it touches the RecyclerView.
     */
    public ChatGroupManager.GroupChangeListener chatUpdateListener = new ChatGroupManager.GroupChangeListener() {

        @Override
        public void onGroupChanged(final int groupId) {
            if (!Utils.activityIsActive(getActivity())) {return;}
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (recyclerView != null&&
                            recyclerView.getAdapter() != null&&
                            recyclerView.getAdapter() instanceof ChatAdapter) {
                        ChatGroup item = null;
                        // Linear search by id. A group id that is not in chats leaves item null
                        // and nothing is repainted; for example, chats with ids 4 and 7 and a
                        // change for id 9 does nothing.
                        for (ChatGroup chat : chats) {
                            if (chat.getId() == groupId) {
                                item = chat;
                                break;
                            }
                        }
                        if (item != null){
                            // Only this one row is notified, so the unread count and last message
                            // update without rebinding the whole list.
                            final int position = ((ChatAdapter) recyclerView.getAdapter()).getPositionOf(item);
                            Utils.MyNotifyDataItemChange(getActivity(), recyclerView, position);
                        }
                    }
                }
            });
        }
    };




    /**
     * Runs MarkReadTask for the chat. onUnauthorized and an unauthorized message both end in
     * finishAndReturn. Any other message drops the chat. A selection opens the conversation
     * screen.
     */
    private void openChat(ChatGroup item) {
        // MarkReadTask answers through one of three callbacks. The non-unauthorized outcomes each
        // call releaseNavigationLockDelayed(1000).
        new MarkReadTask(getActivity(), item, new EventsContract.EventCallback() {
            @Override
            public void onUnauthorized() {
                finishAndReturn();
            }

            @Override
            public void onMarkReadFailed(final String message,final ChatGroup chatGroup) {
                if (Utils.isUnauthorized(message)){
                    finishAndReturn();
                }
                else {
                    // Cleanup runs only while the activity is active and the list is showing;
                    // otherwise only the lock release below happens.
                    if (Utils.activityIsActive(getActivity()) &&
                            canShowContent()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The failed chat is removed from both the cache and chats, so the
                                // cache fallback in refreshView cannot bring it back.
                                CachedListRepository.deleteEntry(getActivity().getApplicationContext(), chatGroup);
                                chats.remove(chatGroup);
                                // With position 0, refreshChatAt always takes its notify branch,
                                // so this repaints the whole list instead of starting a sync.
                                refreshChatAt(0);
                                Toast.makeText(getContext(), getActivity().getResources().getString(R.string.not_chat_groups), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    BaseActivity.releaseNavigationLockDelayed(1000);
                }
            }

            @Override
            public void onMarkedRead(final ChatGroup item) {
                // If the list was hidden or the activity went away while the task ran, the lock is
                // still released but no screen opens.
                if (!Utils.activityIsActive(getActivity()) ||
                        !canShowContent()) {
                    BaseActivity.releaseNavigationLockDelayed(1000);
                    return;
                }
                tracker.logTap("chatList_chat_tap");
                final Intent intent = new Intent(getActivity(), ChatConversationActivity.class);
                intent.putExtra("CHAT_GROUP", item);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // Started from the host activity with request code 1002, so the result goes to the
                // activity's onActivityResult rather than to this fragment.
                ChatListFragment.this.getActivity().startActivityForResult(intent, 1002);
                BaseActivity.releaseNavigationLockDelayed(1000);
                // Repaints the list with the new read state; onResume calls refreshView again on
                // return.
                ChatListFragment.this.refreshView();
            }
        }).execute();
    }

    public FilterableListAdapter getChatAdapter() {
        return (ChatAdapter) recyclerView.getAdapter();
    }

    private void setupSearch(SearchView searchView) {
        if (searchView != null) {
            // Filtering happens only on submit. Text changes return false without filtering, so
            // the adapter keeps the last submitted query until another one is submitted. Returning
            // false leaves SearchView's default handling in place.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    if (getChatAdapter() != null) {
                        getChatAdapter().getFilter().filter(query);
                    }
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }
            });
        }
    }

    public void syncChats() {
        // The spinner and the wait_sync text stay until refreshView or showEmptyState stops
        // refreshing.
        swipeRefresh.setRefreshing(true);
        emptyView.setText(R.string.wait_sync);
        new ChatGroupsTask(getActivity(), new EventsContract() {

            @Override
            public void onUnauthorized() {
                finishAndReturn();
            }

            @Override
            public void onLoadFailed(String message) {
                if (Utils.isUnauthorized((message))) {
                    finishAndReturn();
                }
                else {
                    // A null list clears chats, which makes refreshView load the cached entries
                    // instead. For example, a failed sync with three cached groups still shows
                    // those three.
                    displayChats(null);
                }
            }

            @Override
            public void onGroupsLoaded(List<ChatGroup> items) {
                if (!Utils.activityIsActive(getActivity())){return;}
                displayChats(items);
            }
        }).execute();
    }

    /**
     * The copy into chats and the repaint are posted to the UI thread, where the adapter reads the
     * list.
     */
    private void displayChats(final List<ChatGroup> groups) {
        if (!Utils.activityIsActive(getActivity(),"ChatFragment")) {return;}
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cleared and refilled rather than reassigned, keeping the object the adapter was
                // built with.
                if (!chats.isEmpty()) {chats.clear();}
                if (groups != null) {chats.addAll(groups);}
                refreshView();
            }
        });
    }

    private void showEmptyState() {
        if (!Utils.activityIsActive(getActivity())) {return;}
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isAdded guards against the fragment having been detached between posting this
                // and running it.
                if (isAdded()) {
                    stopRefreshing();
                    refreshAdapterData();
                    swipeRefresh.setVisibility(View.VISIBLE);
                    emptyView.setText(R.string.no_group_chat);
                }
            }
        });
    }

    protected int getLayoutId() {
        return R.layout.chat_list_fragment;
    }


    /**
     * Both the per-fragment flag and the static BaseActivity.isStarted must be true. Tapping,
     * opening and refreshing are all gated on this.
     */
    public boolean canShowContent() {
        return isVisibleToUser() && BaseActivity.isStarted;
    }

    @Override
    public void onRefresh() {
        syncChats();
    }

    public void refreshAdapterData() {
        if (recyclerView == null ||
                getChatAdapter() == null ||
                !(getChatAdapter() instanceof ChatAdapter)) {
            return;
        }
        ((ChatAdapter) recyclerView.getAdapter()).refresh();
    }

    public void stopRefreshing() {
        swipeRefresh.setRefreshing(false);
    }


    public boolean isVisibleToUser() {
        return visibleToUser;
    }

    /**
     * Does nothing until canShowContent is true, so a hidden list keeps its spinner and old rows
     * until it is shown and refreshed again.
     */
    public void refreshView() {
        if (!Utils.activityIsActive(getActivity())) {return;}
        if (canShowContent()) {
            stopRefreshing();
            if (recyclerView == null) {return;}
            // Cache fallback happens only when chats is empty. A null cache leaves chats empty,
            // and the empty state is then shown.
            if (getContext() != null &&
                    chats.size() == 0){
                List<ChatGroup> cached = CachedListRepository.getCachedEntries(getActivity());
                if(!chats.isEmpty()){chats.clear();}
                if (cached !=null){chats.addAll(cached);}
            }
            if (chats.isEmpty()) {showEmptyState();}
            else {
                swipeRefresh.setVisibility(View.VISIBLE);
                Utils.MyNotifyDataSetChanged(getActivity(),recyclerView);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs onDestroy directly first, so the group listener, group manager, back stack and adapter
     * are torn down before the host handles the unauthorized state. The host must be a
     * BaseActivity.
     */
    public void finishAndReturn() {
        onDestroy();
        if (!Utils.activityIsActive(getActivity(),"ChatFragment")) {
            return;
        }
        ((BaseActivity) getActivity()).onUnauthorized();
    }

    public void refreshChatAt(final int position) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // position is passed to getEntryById as the lookup key. For example, position 3
                // with a cached group whose id is 0 falls through to syncChats, while position 3
                // with id 12 only repaints.
                ChatGroup group =CachedListRepository.getEntryById(getActivity().getApplicationContext(),position);
                // A cached entry without an id needs a full resync
                if (position == 0 ||
                        group == null ||
                        group.getId() != 0){
                    Utils.MyNotifyDataSetChanged(getActivity(),recyclerView);
                }
                else {
                    syncChats();
                }
            }
        });
    }

    public void setVisibleToUser(boolean visibleToUser) {
        this.visibleToUser = visibleToUser;
    }

    @Override
    public void onItemLongClick(Object item, int position) {}

    /**
     * Depends on onCreateView having bound the views. The steps run in this order: listeners and
     * tracking, arguments, a one-time adapter, the trial lookup, the first load, then group-change
     * registration.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null) {
            emptyView.setText(getActivity().getResources().getString(R.string.no_group_chat));
        }
        recyclerView.setEmptyView(emptyView);
        swipeRefresh.setOnRefreshListener(this);
        tracker = new AnalyticsTracker(getActivity());
        tracker.logAccess("chatList_access");
        setHasOptionsMenu(true);
        LayoutManagers.attachLayoutManagerWithOptions(getActivity(), recyclerView, true, 1, true);
        swipeRefresh.setOnRefreshListener(this);
        // When arguments exist, ID_LOADING sets loadingId, and a HAS_GROUP_CAMERAS entry replaces
        // chats with the passed list before the adapter is created over it.
        final Bundle extras = getArguments();
        if (extras !=null){
            loadingId = extras.getInt("ID_LOADING", 0);
            if (extras.containsKey("HAS_GROUP_CAMERAS")) {
                chats = (ArrayList<ChatGroup>) extras.getSerializable("HAS_GROUP_CAMERAS");
            }
        }
        else {
            if (chats == null) {chats = new ArrayList<>();}
            loadingId = 0;
        }
        // The adapter is built only when the recycler has none, so an existing adapter is kept.
        if (getChatAdapter() == null) {
            final ChatAdapter<ChatGroup> adapter = new ChatAdapter<ChatGroup>(chats) {

                @Override
                public boolean matchesFilter(Object item, String filter) {
                    // A chat matches when its lower-cased title contains the filter string.
                    return ((ChatGroup) item).getTitle().toLowerCase().contains(filter);
                }

                @Override
                public void onItemsChanged() {}
            };
            adapter.setItemFactory(new ItemViewFactory(new ChatItemPresenter(this, new WhiteLabelUtils(getContext()).getScreenWidth())),
                    LayoutInflater.from(getActivity()));
            recyclerView.setAdapter(adapter);
        }
        final User trial = TrialRepository.getTrial(getActivity());
        if (trial != null) {
            maxCameras=trial.getUserId();
        }
        // An empty list triggers a sync. A single passed-in chat is opened at once through
        // onItemClick, which is the open-chat handler.
        if (chats.size() == 0) {
            syncChats();
        } else {
            // onItemClick returns early unless canShowContent is already true, so the single chat
            // opens here only if visibility was set before this runs.
            if (chats.size() == 1){onItemClick(chats.get(0), 0);}
            refreshView();
        }
        // Registration comes after the first load. The manager is created per fragment; onDestroy
        // logs it out and clears it.
        ChatGroupManager.addGroupChangeListener(chatUpdateListener);
        groupManager = new ChatGroupManager(getActivity());
        groupManager.init();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The first menu item is taken as the search action, and its action view must be an
        // AppCompat SearchView.
        final MenuItem searchItem = menu.getItem(0);
        if (searchItem != null) {
            final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            searchView.setMaxWidth(Integer.MAX_VALUE);
            setupSearch(searchView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        View root= inflater.inflate(getLayoutId(), container, false);
        recyclerView=root.findViewById(R.id.recycler_view_groups);
        swipeRefresh=root.findViewById(R.id.swipe_refresh);
        emptyView=root.findViewById(R.id.empty_view);
        return root;
    }

    /**
     * Can run twice, once from finishAndReturn and once from the lifecycle. The null check on
     * groupManager limits logout to one call.
     */
    @Override
    public void onDestroy() {
        ChatGroupManager.removeGroupChangeListener(chatUpdateListener);
        if (groupManager != null) {
            groupManager.logout();
            groupManager = null;
        }
        // Any exception from popping the back stack is ignored, so teardown still reaches the
        // adapter release and super.onDestroy.
        try {
            if (getFragmentManager().getBackStackEntryCount() >= 1) {
                getFragmentManager().popBackStackImmediate();
            }
        }
        catch (Exception e){}

        // Only adapters that implement ReleasableAdapter get release called.
        if (recyclerView!=null &&
                recyclerView.getAdapter()!=null &&
                recyclerView.getAdapter() instanceof ReleasableAdapter){
            ((ReleasableAdapter) recyclerView.getAdapter()).release();
        }
        setVisibleToUser(false);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repaints when the fragment resumes, for instance after the conversation screen started
        // with code 1002 closes.
        refreshView();
    }

    @Override
    public void onItemClick(Object item, int position) {
        if (!Utils.activityIsActive(getActivity()) ||
                !canShowContent()){
            return;
        }
        // When acquireNavigationLock returns true, the tap is dropped. Otherwise openChat runs,
        // and its callbacks call releaseNavigationLockDelayed.
        if (BaseActivity.acquireNavigationLock()) {
            return;
        }
        if (item == null){
            return;
        }
        openChat((ChatGroup) item);
    }
}
