package app.contract;

import com.ellaren.domain.model.Video;

import java.util.List;

/**
 * The recordings list: setItems with the loaded list, onVideoDeleted with a recording that was
 * deleted, onUnauthorized when unauthorized, onNoPermission without permission, onError with any
 * other error (or null).
 */
public interface ListContract {
    void setItems(List<Video> items);

    void onVideoDeleted(Video deleted);

    void onUnauthorized();

    void onNoPermission();

    void onError(Object error);
}
