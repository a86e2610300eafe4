/*
 * Loads the user's camera list in the background and reports it to a CameraListCallback on the UI
 * thread. doInBackground checks for a trial user, then creates an InitialSyncLoader whose
 * clearError callback starts the MyCameras API request. A response that parseLocationTree accepts
 * leads buildCameraList to rebuild the list from the repository, grouping smart, owned and public
 * cameras under header items. Each notify method drops the result when there is no listener or the
 * activity is inactive. Static helpers build the list or a placeholder list, and clear the stored
 * cameras.
 */
package app.camera.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import app.api.MyCamerasApi;
import app.api2.ApiResponseHandler;
import app.contract.ErrorListener;
import app.data.access.ItemRepository;
import app.data.access.ProfileRepository;
import app.data.access.TrialRepository;
import app.database.GenericDao;
import app.tasks.InitialSyncLoader;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.interactors.CameraBrand;
import com.ellaren.domain.model.Camera2;
import com.ellaren.domain.model.User;
import com.ellaren.global.R;
import com.ellaren.utils.ApiResponseParser;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

public class CameraListLoader extends AsyncTask<Object, Void, Void> {

    private CameraListCallback listener;
    private Activity activity;

    public CameraListLoader(Activity activity, CameraListCallback listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * All count placeholder slots share one Camera2 instance, so changing one entry changes them
     * all; the header comes first, e.g. count 3 adds four items.
     */
    private void addSection(List<Camera2> cameras, String title, int count) {
        Camera2 header = new Camera2();
        header.setHeader(title);
        cameras.add(header);

        Camera2 placeholder = new Camera2();
        placeholder.setLoadingCamera(true);
        placeholder.setIsShared(false);
        placeholder.setIsOwner(true);

        for (int i = 0; i < count; i++) {
            cameras.add(placeholder);
        }
    }

    /**
     * Same as buildCameraList; notifyError uses it so that a failed request still shows the
     * cameras already stored.
     */
    public static List<Camera2> loadCameraList(Activity activity) {
        return buildCameraList(activity);
    }

    /**
     * A throwaway loader with a null listener is built only to reach buildPlaceholderList, which
     * reads the activity but not the listener.
     */
    public static List<Camera2> createPlaceholderList(Activity activity) {
        CameraListLoader loader = new CameraListLoader(activity, null);
        return loader.buildPlaceholderList();
    }

    private void requestCameras() {
        try {
            MyCamerasApi.fetchMyCameras(activity, new ApiResponseHandler.ApiCallback() {
                @Override
                public void onSuccess(Object payload) {
                    try {
                        JsonNode node = (JsonNode) payload;

                        // A null result from parseLocationTree and an empty rebuilt list both end
                        // in the no_cameras message; only a non-empty list is delivered.
                        if (ApiResponseParser.parseLocationTree(activity, node) != null) {
                            List<Camera2> cameras = buildCameraList(activity);

                            if (cameras == null || cameras.isEmpty()) {
                                notifyMessage(R.string.no_cameras);
                            } else {
                                notifyCamerasLoaded(cameras);
                            }
                        } else {
                            notifyMessage(R.string.no_cameras);
                        }
                    } catch (Exception e) {
                        // A parsing exception, such as a payload that is not a JsonNode, falls
                        // back to notifyError, which shows the stored list.
                        notifyError();
                    }
                }

                @Override
                public void onFailure(Object error) {
                    if (Utils.isUnauthorized(error)) {
                        notifyUnauthorized();
                    } else {
                        notifyError();
                    }
                }
            });
        } catch (Exception e) {
            notifyError();
        }
    }

    /**
     * Runs three repository queries and returns an empty list if the activity is inactive; on an
     * exception it returns whatever sections were added before it.
     */
    public static List<Camera2> buildCameraList(Activity activity) {
        List<Camera2> cameras = new ArrayList<>();

        try {
            if (!Utils.activityIsActive(activity)) {
                return cameras;
            }

            // The factory key appears twice, once for each brand value.
            final String[] criteria1 = new String[]{ "factory", "factory" };
            final Object[] factories = new Object[]{ CameraBrand.INTELBRAS_IC3.toString(), CameraBrand.ZOWEE.toString() };

            List<Camera2> smartCameras = ItemRepository.findItems(activity, criteria1, factories);

            String[] criteria2 = new String[]{ "public_camera" };
            Object[] publicFilter = new Object[]{ Boolean.TRUE };

            List<Camera2> publicCameras = ItemRepository.findItems(activity, criteria2, publicFilter);

            final String[] criteria3 = new String[]{ "isShared", "is_owner", "public_camera", "factory", "factory" };
            final Object[] values3 = new Object[]{ true, true, true, CameraBrand.INTELBRAS_IC3.toString(), CameraBrand.ZOWEE.toString() };
            // Comparisons pair by position with criteria3 and values3: OREQUALS goes with isShared
            // and is_owner, and NOTEQUALS with public_camera and both factory values.
            final GenericDao.Comparison[] comparisons = new GenericDao.Comparison[]{
                    GenericDao.Comparison.OREQUALS,
                    GenericDao.Comparison.OREQUALS,
                    GenericDao.Comparison.NOTEQUALS,
                    GenericDao.Comparison.NOTEQUALS,
                    GenericDao.Comparison.NOTEQUALS
            };

            List<Camera2> ownedCameras = ItemRepository.findItemsWhere(activity, criteria3, values3, comparisons);

            // Section order is smart, owned, then public; each header is a Camera2 with only its
            // header text set, and a header appears only when its section has cameras.
            if (!smartCameras.isEmpty()) {
                Camera2 header = new Camera2();
                header.setHeader(activity.getString(R.string.text_smart_cam));
                cameras.add(header);
                cameras.addAll(smartCameras);
                smartCameras.clear();
            }

            if (!ownedCameras.isEmpty()) {
                Camera2 header = new Camera2();
                header.setHeader(activity.getString(R.string.text_my_cameras));
                cameras.add(header);
                cameras.addAll(ownedCameras);
            }

            if (!publicCameras.isEmpty()) {
                Camera2 header = new Camera2();
                header.setHeader(activity.getString(R.string.text_public_cameras));
                cameras.add(header);
                cameras.addAll(publicCameras);
            }
        } catch (Exception e) {
            // Silent ignore
        }

        return cameras;
    }

    /**
     * onSharedCamerasLoaded receives the whole built list, with all three sections.
     */
    private void notifyCamerasLoaded(final List<Camera2> cameras) {
        if (listener == null) {
            return;
        }

        if (!Utils.activityIsActive(activity)) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onSharedCamerasLoaded(cameras);
            }
        });
    }

    /**
     * Carries no_cameras and cannot_see_cameras as well as any other string resource passed in.
     */
    private void notifyMessage(final int messageRes) {
        if (listener == null) {
            return;
        }

        if (!Utils.activityIsActive(activity)) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onErrorMessage(messageRes);
            }
        });
    }

    /**
     * Errors show no message: the listener gets onCamerasLoaded with the list rebuilt from stored
     * data, and that rebuild runs on the UI thread inside run().
     */
    private void notifyError() {
        if (listener == null) {
            return;
        }

        if (!Utils.activityIsActive(activity)) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onCamerasLoaded(loadCameraList(activity));
            }
        });
    }

    /**
     * Deletes all items through ItemRepository, the same repository that buildCameraList queries.
     */
    public static void clearCameraCache(Activity activity) {
        ItemRepository.deleteAllItems(activity);
    }

    private void notifyUnauthorized() {
        if (listener == null) {
            return;
        }

        if (!Utils.activityIsActive(activity)) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onUnauthorized();
            }
        });
    }

    /**
     * Creating the InitialSyncLoader is the last step here; its listener drives the rest of the
     * flow, and only clearError leads to requestCameras. Results go through the notify methods, so
     * the method returns null.
     */
    @Override
    protected Void doInBackground(Object... params) {
        try {
            User trial = TrialRepository.getTrial(activity);

            // Without a trial user neither sync nor request happens, and the listener gets
            // cannot_see_cameras.
            if (trial == null) {
                notifyMessage(R.string.cannot_see_cameras);
                return null;
            }

            new InitialSyncLoader(activity, new ErrorListener() {
                @Override
                public void onUnauthorized() {
                    notifyUnauthorized();
                }

                @Override
                public void showError(String message) {
                    notifyError();
                }

                @Override
                public void clearError() {
                    requestCameras();
                }
            });
        } catch (Exception e) {
            notifyError();
        }

        return null;
    }

    /**
     * Each section gets three placeholders, and the smart section appears only when Zowee
     * cameras are enabled. That makes 12 items with the flag and 8 without.
     */
    public List<Camera2> buildPlaceholderList() {
        List<Camera2> items = new ArrayList<>();

        if (ProfileRepository.isZoweeEnabled(activity)) {
            addSection(items, activity.getString(R.string.text_smart_cam), 3);
        }

        addSection(items, activity.getString(R.string.text_my_cameras), 3);
        addSection(items, activity.getString(R.string.text_public_cameras), 3);

        return items;
    }

}
