/*
 * Lists the user's videos in an EmptyRecyclerView with swipe-to-refresh. onCreateView finds the
 * views. onActivityCreated attaches the adapter over the videos field, turns the spinner on, and
 * creates the presenter, which answers through listView. Loaded items replace the list contents in
 * place, and a delete removes the item on the UI thread. A tap opens WatchMyVideos with the video
 * and the list's timelapses; the delete button asks for confirmation before passing the video to
 * the presenter.
 */
package app.cameras;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.camera.tasks.CameraListPresenter;
import app.contract.ListContract;
import app.contract.SelectionListener;
import app.styles.ConfigAdapterHelper;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.model.Video;
import com.ellaren.global.R;
import com.ellaren.ui.activity.BaseActivity;
import com.ellaren.ui.activity.WatchMyVideos;
import com.ellaren.ui.adapter.EmptyRecyclerView;
import com.ellaren.utils.LayoutManagers;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's recordings and timelapses, loaded by CameraListPresenter. A tap opens one in
 * WatchMyVideos, its delete button removes it.
 */
public class MyVideosFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener
{
    private EmptyRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * The adapter holds this same list, which is only cleared, refilled and trimmed, never
     * reassigned, so it always sees the current contents.
     */
    private ArrayList<Video> videos = new ArrayList<>();
    private CameraListPresenter presenter;

    /**
     * Not the fragment itself. Delete results arrive off the UI thread.
     */
    private ListContract listView = new ListContract()
    {
	@Override
	public void setItems(List<Video> items)
	{
	    // Stops the spinner started in onActivityCreated or by a swipe, then replaces the rows.
	    refreshLayout.setRefreshing(false);
	    videos.clear();
	    videos.addAll(items);
	    Utils.MyNotifyDataSetChanged(getActivity(), recyclerView);
	}

	@Override
	public void onVideoDeleted(final Video deleted)
	{
	    // Dropped when Utils.activityIsActive says the activity is gone, since the update posts
	    // through getActivity.
	    if (!Utils.activityIsActive(getActivity()))
	    {
		return;
	    }
	    getActivity().runOnUiThread(new Runnable() {
		@Override
		public void run()
		{
		    // ArrayList.remove(Object) removes the first element equal to the deleted video.
		    videos.remove(deleted);
		    Utils.MyNotifyDataSetChanged(getActivity(), recyclerView);
		}
	    });
	}

	@Override
	public void onUnauthorized()
	{
	    if (Utils.activityIsActive(getActivity()))
	    {
		((BaseActivity) getActivity()).onUnauthorized();
	    }
	}

	@Override
	public void onNoPermission()
	{
	    // A missing permission and any other error both end in a toast, and the error object is
	    // not read.
	    showMessage(R.string.not_has_permission);
	}

	@Override
	public void onError(Object error)
	{
	    showMessage(R.string.error_title);
	}
    };

    /**
     * Stops the spinner and shows the toast on the UI thread. It does nothing when the activity is
     * not active.
     */
    private void showMessage(final int message)
    {
	if (!Utils.activityIsActive(getActivity()))
	{
	    return;
	}
	getActivity().runOnUiThread(new Runnable() {
	    @Override
	    public void run()
	    {
		refreshLayout.setRefreshing(false);
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	    }
	});
    }

    private void openVideo(Video video)
    {
	Intent intent = new Intent(getActivity(), WatchMyVideos.class);
	intent.putExtra("video", video);
	// WatchMyVideos lists the other timelapses of the same camera from these.
	ArrayList<Video> timelapses = new ArrayList<>();
	// Collects every timelapse in list order, including the opened video if it is one.
	for (Video item : videos)
	{
	    if (MyVideosAdapter.isTimelapse(item))
	    {
		timelapses.add(item);
	    }
	}
	intent.putExtra("listTimelapse", timelapses);
	startActivity(intent);
    }

    private void confirmDelete(final Video video)
    {
	new AlertDialog.Builder(getActivity())
		.setTitle(R.string.delete)
		.setMessage(video.getTitle())
		.setNegativeButton(R.string.cancel, null)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which)
		    {
			// Only the OK button passes the video on; cancel just closes the dialog.
			presenter.selectCamera(video);
		    }
		})
		.show();
    }

    @Override
    public void onRefresh()
    {
	// Reloads through the presenter; the spinner stops in setItems or in showMessage.
	presenter.loadCameras();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
	View rootView = inflater.inflate(R.layout.fragment_camera, container, false);
	refreshLayout = rootView.findViewById(R.id.swipe_refresh);
	recyclerView = rootView.findViewById(R.id.recycler_view_cameras);
	TextView emptyView = rootView.findViewById(R.id.empty_view);
	emptyView.setText(R.string.no_videos);
	recyclerView.setEmptyView(emptyView);
	return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
	super.onActivityCreated(savedInstanceState);
	LayoutManagers.attachVerticalLayoutManager(getActivity(), recyclerView, false);
	// The adapter gets the very list that listView fills.
	recyclerView.setAdapter(new MyVideosAdapter(videos, ConfigAdapterHelper.getImageLoader(getActivity()), new SelectionListener() {
	    @Override
	    public void onDeleteClick(int position)
	    {
		// A holder no longer bound to a row reports NO_POSITION, and videos.get would fail on it.
		if (position == RecyclerView.NO_POSITION) return;
		confirmDelete(videos.get(position));
	    }

	    @Override
	    public void onItemClick(int position)
	    {
		if (position == RecyclerView.NO_POSITION) return;
		openVideo(videos.get(position));
	    }
	}));
	refreshLayout.setOnRefreshListener(this);
	refreshLayout.setRefreshing(true);
	// The presenter is built only now, after the views exist, because its callbacks reach
	// refreshLayout and recyclerView through listView.
	presenter = new CameraListPresenter(getActivity(), listView);
	presenter.loadCameras();
    }
}
