/*
 * Base fragment that shows cameras in a swipe-to-refresh RecyclerView with an empty view, and
 * starts player streams for some of them whenever a new list arrives. onCreateView finds the
 * views. onActivityCreated then sets up the layout manager, the adapter over the cameras list, the
 * sticky headers and the player, so subclasses must call setCameras only after it. setCameras
 * refills that same list in place, notifies the adapter, resets playedCount and starts the
 * recursive stream scan from index 0.
 */
package app.cameras;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adapters.CameraAdapter;
import app.styles.ConfigAdapterHelper;
import app.tasks.CameraListener;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.model.Camera2;
import com.ellaren.global.R;
import com.ellaren.ui.activity.BaseActivity;
import com.ellaren.ui.adapter.EmptyRecyclerView;
import com.ellaren.utils.LayoutManagers;
import com.ellaren.utils.StickyHeaderDecoration;
import com.alvobex.player.CameraPlayer;

import java.util.ArrayList;
import java.util.List;

public abstract class CameraListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, CameraListener
{
    /**
     * These three views are looked up in onCreateView and stay null until it has run.
     */
    protected EmptyRecyclerView recyclerView;
    protected SwipeRefreshLayout refreshLayout;

    protected TextView emptyView;
    private CameraPlayer player;

    /**
     * This is the list handed to CameraAdapter, so setCameras clears and refills it instead of
     * assigning a new one.
     */
    protected ArrayList<Camera2> cameras;
    /**
     * Counts streams started by the current scan; setCameras resets it to 0 so the cap of five
     * applies to each new list.
     */
    private int playedCount;

    // Starts streams for up to five ZOWEE cameras, scanning the list from the given index
    private void playZoweeCameras(final int index)
    {
	Camera2 camera = null;

	// Past the end of the list, camera stays null and the recursion stops.
	if(cameras.size() > index)
	{
	    camera = cameras.get(index);
	}

	if(camera != null && playedCount < 5)
	{
	    // Cameras with remote id 0 are never streamed; they fall into the skip branch.
	    if(camera.getRemoteId() != 0 && camera.getFactory().equals("ZOWEE"))
	    {
		this.player.prepareStream(camera.getStreamName(),true);
		this.player.registerCamera(camera.getTitle(),camera.getStreamName(),camera.getDeviceLogin(),camera.getDevicePassword());

		playedCount++;

		// Continues only while the list is longer than the number started. With three matching
		// cameras: index 0 makes count 1 and 3 > 1 recurses; index 1 makes count 2 and recurses;
		// index 2 makes count 3, and 3 > 3 stops.
		if(cameras.size() > playedCount)
		{
		    playZoweeCameras(index + 1);
		}
	    }
	    else
	    {
		// Skipped cameras continue the scan only while index is at most 10, so at index 11 a
		// non-matching camera ends the scan.
		if(index <= 10)
		playZoweeCameras(index + 1);
	    }
	}
    }

    /**
     * Returns null until onActivityCreated has set the adapter.
     */
    protected CameraAdapter getCameraAdapter()
    {
	return (CameraAdapter)recyclerView.getAdapter();
    }

    /**
     * onCreateView inflates this layout; subclasses may return another one that has the same three
     * view ids.
     */
    protected int getLayoutId()
    {
	return R.layout.fragment_camera;
    }

    public void stopRefreshing()
    {
	refreshLayout.setRefreshing(false);
    }

    public void notifyCamerasChanged()
    {
	if (!com.ellaren.core.view.Utils.activityIsActive(getActivity()))
	{
	    return;
	}

	Utils.MyNotifyDataSetChanged(getActivity(), recyclerView);

    }

    /**
     * The finish flag stops the spinner even when the recycler view is missing, because that step
     * runs before the null check.
     */
    public void setCameras(List<Camera2> cameras,boolean finish)
    {
	if (!isAdded())
	{
	    return;
	}

	if(finish)
	{
	    stopRefreshing();
	}

	if (recyclerView == null)
	{
	    return;
	}

	if (!this.cameras.isEmpty())
	{
	    this.cameras.clear();
	}
	this.cameras.addAll(cameras);
	notifyCamerasChanged();
	refreshLayout.setVisibility(View.VISIBLE);
	recyclerView.setVisibility(View.VISIBLE);
	playedCount = 0;
	if(!this.cameras.isEmpty())
	{
		playZoweeCameras(0);
	}
    }

    public void onSyncFinished()
    {
	if (!com.ellaren.core.view.Utils.activityIsActive(getActivity()))
	{
	    return;
	}

	getActivity().runOnUiThread(new Runnable() {
	    @Override
	    public void run()
	    {
 		if(!isAdded())
		{
		    return;
		}


		stopRefreshing();
		((BaseActivity) getActivity()).showCantSyncMessage();
	    }
	});

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
	super.onActivityCreated(savedInstanceState);

	LayoutManagers.attachVerticalLayoutManager(getActivity(), recyclerView, false);
	recyclerView.setEmptyView(emptyView);
	refreshLayout.setOnRefreshListener(this);
	ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) refreshLayout.getLayoutParams();
	// Converts 0 dp to pixels, which is 0, so the refresh layout ends up with no top margin.
	params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
	// The spinner starts on, and stays on until a setCameras call with finish set or
	// stopRefreshing.
	refreshLayout.setRefreshing(true);
	// Created only if absent, so a second call keeps the existing contents.
	if (cameras == null)
	{
	    cameras = new ArrayList<Camera2>();
	}
	// Adapter and sticky header decoration are added together, and only once for each recycler
	// view, so the decoration is never stacked.
	if (getCameraAdapter() == null)
	{
	    int selectedTab = ((BaseActivity) getActivity()).getSelectedTab();
	    CameraAdapter adapter = new CameraAdapter(cameras, selectedTab, ConfigAdapterHelper.getImageLoader(getActivity()), this);
	    recyclerView.setAdapter(adapter);

	    StickyHeaderDecoration decor = new StickyHeaderDecoration(recyclerView, adapter);

	    recyclerView.addItemDecoration(decor);
	}
	// A new player is made on every call; playZoweeCameras uses it, so setCameras must not run
	// before this.
	player = new CameraPlayer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			     Bundle savedInstanceState)
    {
	View rootView = inflater.inflate( getLayoutId(), container, false);

	refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
	recyclerView = (EmptyRecyclerView) rootView.findViewById(R.id.recycler_view_cameras);
	emptyView = (TextView) rootView.findViewById(R.id.empty_view);


	return rootView;
    }

    /**
     * Writes nothing to the bundle and does not call the superclass method.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
    }
}
