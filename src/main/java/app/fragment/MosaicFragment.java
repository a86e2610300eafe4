/*
 * Lists the user's camera mosaics in a pull-to-refresh recycler and opens a selected one in
 * MosaicActivity. onActivityCreated builds the adapter once, reads the trial user and starts a
 * load. ApiRequestTask reports through mosaicListener, whose callbacks set the empty-view text,
 * stop refreshing and copy results into the shared mosaics list on the UI thread. Loads are gated
 * by a click block keyed on the string "MosaicFragment ", which the callbacks and showMosaics
 * release after a delay.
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

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.model.CameraGroup;
import com.ellaren.domain.model.User;
import com.ellaren.global.R;
import com.ellaren.ui.activity.Mosaic;
import com.ellaren.ui.activity.MosaicActivity;
import com.ellaren.ui.adapter.EmptyRecyclerView;
import com.ellaren.utils.LayoutManagers;

import adapters.MosaicAdapter;

import app.camera.tasks.ApiRequestTask;
import app.contract.GroupContract;
import app.data.access.TrialRepository;

import java.util.ArrayList;

public class MosaicFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private EmptyRecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private TextView emptyText;
    /**
     * Handed to MosaicAdapter when it is built. showMosaics clears and refills it in place rather
     * than reassigning it.
     */
    private ArrayList<CameraGroup> mosaics = new ArrayList<>();
    /**
     * Set in onActivityCreated after the adapter exists. The selection callback reads it at tap
     * time and puts it in the intent.
     */
    private User user;
    /**
     * Every callback calls clickButtonReleased: onUnauthorized and onError with 1000, and a
     * successful load with 2000 through showMosaics.
     */
    private GroupContract mosaicListener = new GroupContract() {
        @Override
        public void onUnauthorized() {
            Utils.clickButtonReleased(1000, "MosaicFragment ");
            // After this check the host must be a Mosaic activity, since retryLogin is called on
            // it.
            if (!Utils.activityIsActive(getActivity())) {return;}
            showEmptyMessage();
            ((Mosaic) getActivity()).retryLogin();
        }

        @Override
        public void onError() {
            Utils.clickButtonReleased(1000, "MosaicFragment ");
            // showEmptyMessage does its own activity check, so it can run ahead of the check
            // below.
            showEmptyMessage();
            if (!Utils.activityIsActive(getActivity())) {return;}
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopRefreshing();
                }
            });
        }

        @Override
        public void showGroups(final ArrayList<CameraGroup> groups) {
            if (!Utils.activityIsActive(getActivity())) {return;}
            // The empty-list text is set before the results are posted. It is visible only if the
            // list stays empty, because emptyText is the recycler's empty view.
            showEmptyMessage();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMosaics(groups);
                }
            });
        }
    };

    private void stopRefreshing() {
        swipeRefresh.setRefreshing(false);
    }

    private MosaicAdapter getMosaicAdapter() {
        return (MosaicAdapter) recyclerView.getAdapter();
    }

    private void loadMosaics() {
        // While the tag is blocked, the refresh spinner is stopped and no request is made. The
        // same tag string, trailing space included, is used here and in every clickButtonReleased
        // call.
        if (Utils.isClickBlocked("MosaicFragment ")){stopRefreshing(); return;}
        showLoadingMessage();
        new ApiRequestTask(getActivity(), mosaicListener).request();
    }

    private void setupSearch(SearchView searchView) {
        if (searchView != null) {
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Filtering happens on submit; of text changes only a cleared query counts.
                    if (getMosaicAdapter() != null) {
                        getMosaicAdapter().getFilter().filter(query);
                    }
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // An empty query is routed to onQueryTextSubmit, so the filter runs again with
                    // an empty string.
                    if (newText.isEmpty()) onQueryTextSubmit(newText);
                    return false;
                }
            });
        }
    }

    private void showEmptyMessage() {
        if (!Utils.activityIsActive(getActivity())) {return;}
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                emptyText.setText(R.string.dashboard_empty_list);
            }
        });
    }

    private void showLoadingMessage() {
        if (!Utils.activityIsActive(getActivity())) {return;}
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                emptyText.setText(R.string.wait_sync);
            }
        });
    }

    @Override
    public void onRefresh() {
        loadMosaics();
    }

    protected int getLayoutId() {
        return R.layout.recycler_view_default;
    }

    /**
     * Reached on the UI thread through showGroups. It stops the spinner, replaces the contents of
     * mosaics, shows both views and notifies the whole data set.
     */
    public void showMosaics(ArrayList<CameraGroup> groups) {
        stopRefreshing();
        if (mosaics == null){mosaics = new ArrayList<>();}
        if(!mosaics.isEmpty()){mosaics.clear();}
        mosaics.addAll(groups);
        swipeRefresh.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        Utils.MyNotifyDataSetChanged(getActivity(),recyclerView);
        Utils.clickButtonReleased(2000, "MosaicFragment ");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        swipeRefresh.setOnRefreshListener(this);
        // The layout manager and adapter are set only the first time, when the recycler has no
        // adapter.
        if (recyclerView.getAdapter() == null) {
            LayoutManagers.attachLayoutManagerWithOptions(getActivity(), recyclerView, true, 1, true);
            MosaicAdapter adapter = new MosaicAdapter(mosaics, new GroupContract.GroupCallback() {

                @Override
                public void onGroupSelected(Object item) {
                    if (!Utils.activityIsActive(getActivity())) {return;}
                    // Selections that are not a CameraGroup are ignored. A group opens
                    // MosaicActivity through the host activity, with MOSAIC_ITEM and USER extras
                    // and request code 9002.
                    if ((item != null &&
                            item instanceof CameraGroup)){
                        CameraGroup group=(CameraGroup)item;
                        Intent intent = new Intent(getActivity(), MosaicActivity.class);
                        intent.putExtra("MOSAIC_ITEM", group);
                        intent.putExtra("USER", user);
                        getActivity().startActivityForResult(intent, 9002);
                    }
                }

            });
            recyclerView.setAdapter(adapter);
        }
        user = TrialRepository.getTrial(getActivity());
        // The spinner is shown before loading; if the click block is active, loadMosaics stops it
        // at once.
        swipeRefresh.setRefreshing(true);
        loadMosaics();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {
        // The first menu item's action view is used as the search box, and only when the menu has
        // at least one item.
        if (menu.size()>0 && menu.getItem(0)!=null) {
            MenuItem searchItem = menu.getItem(0);
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            searchView.setMaxWidth(Integer.MAX_VALUE);
            setupSearch(searchView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        View root=inflater.inflate(getLayoutId(), container, false);
        recyclerView=root.findViewById(R.id.recycler_default);
        swipeRefresh=root.findViewById(R.id.swipe_refresh);
        emptyText=root.findViewById(R.id.empty_view);
        // Binding the empty view here lets the recycler switch between the list and emptyText.
        recyclerView.setEmptyView(emptyText);
        return root;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
