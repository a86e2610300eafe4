package app.contract;

import com.ellaren.domain.model.CameraGroup;

import java.util.ArrayList;

/**
 * Outcome of loading the camera groups: showGroups with the groups, onUnauthorized when
 * unauthorized, onError on any other error.
 */
public interface GroupContract {
    void onUnauthorized();

    void onError();

    void showGroups(ArrayList<CameraGroup> groups);

    /**
     * A tap on a group row: the row's position from the holder, the group from the adapter.
     */
    interface GroupCallback {
        void onGroupSelected(Object item);
    }
}
