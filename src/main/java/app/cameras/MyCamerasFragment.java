/*
 * Screen for the user's camera list, built on CameraListFragment. When the activity is created, it
 * shows cameras stored on the device (or a placeholder list) and then always starts a network load
 * through CameraListLoader. The loader's callbacks replace the list, stop the spinner and clear
 * the loading flag, and an error falls back to the local list. Tapping a camera opens either an
 * action dialog (rename, delete, and reconfigure when online) for certain brands, or the camera
 * itself. Deleting takes two steps: the camera waits in pendingDeleteCamera while the reason
 * activity runs, and removeDeletedCamera drops it later.
 */
package app.cameras;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import app.camera.tasks.CameraListCallback;
import app.camera.tasks.CameraListLoader;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.interactors.CameraBrand;
import com.ellaren.domain.model.Camera2;
import com.ellaren.global.R;
import com.ellaren.ui.activity.BaseActivity;
import com.ellaren.ui.activity.BaseActivity2;
import com.ellaren.ui.activity.ConfigureSmartCamActivity;
import com.ellaren.ui.activity.DeleteCameraReasonActivity;
import com.ellaren.utils.AnalyticsTracker;
import com.ellaren.utils.DialogHelper;
import com.ellaren.utils.NetworkUtils;

import java.util.List;

public class MyCamerasFragment extends CameraListFragment
{
    private final String tag = "MyCamerasFragment";
    /**
     * Set just before a load starts and cleared by the callbacks and onDestroy; while it is true,
     * loadCameras returns at once.
     */
    private boolean loading = false;
    /**
     * Filled from the host activity in showCameraActions and left null for other activities, so
     * every tap log checks it first.
     */
    private AnalyticsTracker analytics = null;
    /**
     * Holds the camera chosen for deletion until removeDeletedCamera removes it from the list by
     * equals.
     */
    private Camera2 pendingDeleteCamera = null;

    private List<Camera2> getLocalCameras()
    {
	return CameraListLoader.loadCameraList(getActivity());
    }

    private void setupSearch(SearchView searchView)
    {
	if (searchView != null)
	{
	    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
		// Submit filters; a cleared query shows every camera again. Returning false from both
		// leaves default handling to the SearchView.
		@Override
		public boolean onQueryTextSubmit(String query)
		{
		    if (getCameraAdapter() != null)
		    {
			getCameraAdapter().getFilter().filter(query);
		    }
		    return false;
		}

		@Override
		public boolean onQueryTextChange(String newText)
		{
		    if (newText.isEmpty()) onQueryTextSubmit(newText);
		    return false;
		}
	    });
	}
    }

    /**
     * Uses the loader's placeholder list; finish is true, so the initial spinner stops.
     */
    private void loadCachedCameras()
    {
	    setCameras(CameraListLoader.createPlaceholderList(getActivity()),true);
    }

    private void reloadCameras()
    {
	loadCameras();
    }

    /**
     * The confirm handler is attached in the show listener, once the dialog's buttons exist, so a
     * failed check can keep the dialog open.
     */
    private void showRenameDialog(final Camera2 camera, int position)
    {

	AlertDialog.Builder builder = DialogHelper.createTitledDialog(getActivity(),R.string.change_camera_title);
	ViewGroup layout = DialogHelper.createVerticalLayout(getActivity());

	EditText editText = DialogHelper.createEditText(getActivity(),camera.getTitle(),R.string.new_title,new int[]{24, 24, 24, 24});
	layout.addView(editText);
	builder.setView(layout);

	final AlertDialog alert = builder.create();

	alert.setOnShowListener(new RenameDialogShowListener(this,editText,alert,camera));

	alert.show();

    }

    private void startDeleteCamera(Camera2 camera)
    {
	if (!Utils.activityIsActive(getActivity()))
	{
	    return;
	}

	// Stored before the reason screen opens; the result goes to the activity's
	// startActivityForResult, not to this fragment.
	pendingDeleteCamera = camera;
	Intent intent = new Intent(getActivity(), DeleteCameraReasonActivity.class);
	intent.putExtra("camera_device", camera);
	getActivity().startActivityForResult(intent, BaseActivity.deleteRequestCode);

    }

    private void showCameraActions(final Camera2 camera, final int position)
    {
	if(getActivity() instanceof BaseActivity)
	analytics = ((BaseActivity)getActivity()).analytics;

	CharSequence[] items;

	// Item indexes match the switch cases below; offline, the reconfigure entry at index 2 is not
	// in the list, so case 2 cannot be picked.
	if (NetworkUtils.isConnected(getActivity()))
	{
	    items = new CharSequence[]{getResources().getString(R.string.edit_name), getResources().getString(R.string.delete), getResources().getString(R.string.reconfig_cam)};
	}
	else
	{
	    items = new CharSequence[]{getResources().getString(R.string.edit_name), getResources().getString(R.string.delete)};
	}

	AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), DialogHelper.getDialogTheme());
	builder.setTitle(getResources().getString(R.string.select_action));
	builder.setItems(items, new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int item) {

		switch (item)
		{
		    case 0:
			if (analytics != null)
			{
			    analytics.logTap("camList_rename_tap");
			}
			showRenameDialog(camera, position);

			break;
		    case 1:
			if (analytics != null)
			{
			    analytics.logTap("camList_cam_del");
			}
			startDeleteCamera(camera);
			break;
		    case 2:
			if(analytics != null)
			{
			    analytics.logTap("camList_reconfigure_tap");
			}

			Intent intent = new Intent(getActivity(), ConfigureSmartCamActivity.class);
			intent.putExtra("only_configure", true);
			intent.putExtra("easyCamDevice", camera);
			// Started from the fragment, so unlike delete its result comes back to this fragment.
			startActivityForResult(intent, BaseActivity2.PLAYER_REQUEST_CODE);

			break;
		}
		dialog.dismiss();
	    }
	});
	builder.show();
    }

    @Override
    public void onRefresh()
    {
	reloadCameras();
    }

    public void onLoadFailed()
    {

	reloadFromLocal();
    }

    public void loadCameras()
    {

	if (loading)
	{
	    return;
	}
	// Asks the host activity to refresh its own data before this list's load begins.
	if (com.ellaren.core.view.Utils.activityIsActive(getActivity()))
	{
	    ((BaseActivity) getActivity()).refreshDataIfLoaded();
	}

	refreshLayout.setVisibility(View.VISIBLE);
	refreshLayout.setRefreshing(true);
	// Set before execute so that a second refresh arriving during the load is ignored.
	loading = true;
	new CameraListLoader(getActivity(), new CameraListCallback()
	{
	    @Override
	    public void onUnauthorized()
	    {
		if (!com.ellaren.core.view.Utils.activityIsActive(getActivity()))
		{
		    return;
		}
		loading = false;
		((BaseActivity) getActivity()).onUnauthorized();
	    }

	    @Override
	    public void onCamerasLoaded(List<Camera2> cameras)
	    {

		if (!com.ellaren.core.view.Utils.activityIsActive(getActivity()))
		{
		    return;
		}
		// onSyncFinished posts a UI task that stops the spinner and calls the activity's
		// showCantSyncMessage; the new list is then shown.
		onSyncFinished();
		setCameras(cameras,true);
		stopRefreshing();
		loading = false;
	    }

	    @Override
	    public void onErrorMessage(int message)
	    {
		if (!com.ellaren.core.view.Utils.activityIsActive(getActivity()))
		{
		    return;
		}
		// Falls back to the cameras stored on the device, so the screen keeps a list after a
		// network error.
		onLoadFailed();
		stopRefreshing();
		loading = false;
	    }

	    @Override
	    public void onSharedCamerasLoaded(List<Camera2> cameras)
	    {

		if (!com.ellaren.core.view.Utils.activityIsActive(getActivity()))
		{
		    return;
		}
		// setCameras with finish true also stops the spinner for shared cameras.
		setCameras(cameras,true);
		loading = false;
	    }
	}).execute();
    }

    public void reloadFromLocal()
    {
	setCameras(CameraListLoader.loadCameraList(getActivity()),true);
    }

    public void removeDeletedCamera()
    {
	if (pendingDeleteCamera != null)
	{
	    cameras.remove(pendingDeleteCamera);
	    notifyCamerasChanged();
	    pendingDeleteCamera = null;
	}
    }

    @Override
    public void onStatusChanged(Camera2 camera, int position)
    {
	// The action dialog appears for an owned camera of the first brand, or for any camera of the
	// second brand; every other tap opens the camera.
	if((camera.isOwner() && camera.getFactory().equals(CameraBrand.ZOWEE.toString())) || (camera.getFactory().equals(CameraBrand.INTELBRAS_IC3.toString()))) {
	    showCameraActions(camera, position);
	}
	else
	{
	    onCameraUpdated(camera);
	}
    }

    @Override
    public void onCameraUpdated(com.ellaren.domain.model.Camera2 camera)
    {
	// A camera with remote id 0 is not opened.
	if(camera != null){
	    if(camera.getRemoteId() != 0){
		((BaseActivity) getActivity()).openCamera(camera);
	    }
	}
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
	super.onActivityCreated(savedInstanceState);
	setHasOptionsMenu(true);

	List<Camera2> localCameras = getLocalCameras();

	// Local cameras are shown first if there are any, otherwise the placeholder list; the network
	// load below runs in both cases.
	if(localCameras.size() > 0)
	{
	    setCameras(localCameras,true);
	}
	else
	{
	    loadCachedCameras();
	}
	loadCameras();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
	// The first menu item is expected to carry a SearchView; its maximum width is set to
	// Integer.MAX_VALUE so it can stretch across the toolbar.
	if (menu.getItem(0) != null)
	{
	    final SearchView searchView = (SearchView) MenuItemCompat
		    .getActionView(menu.getItem(0));
	    searchView.setMaxWidth(Integer.MAX_VALUE);
	    setupSearch(searchView);
	}
    }

    @Override
    public void onDestroy()
    {
	// Cleared so that a fragment created later is not blocked by a load that was running.
	loading = false;
	super.onDestroy();
    }

    @Override
    public void onResume()
    {
	super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean visible)
    {
	super.setUserVisibleHint(visible);
	if (visible)
	{
	    // After 500 ms, reloads only if the adapter is still unset; isAdded is checked because the
	    // fragment may detach during the delay.
	    new Handler().postDelayed(new Runnable() {
		@Override
		public void run()
		{
		    if (!isAdded())
		    {
			return;
		    }
		    if (recyclerView.getAdapter() == null)
		    {
			reloadCameras();
		    }
		}
	    }, 500);
	}
    }
}
