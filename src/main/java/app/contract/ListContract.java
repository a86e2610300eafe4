package app.contract;

import com.ellaren.domain.model.Video;

import java.util.List;

/**
 * The recordings list: setItems with the loaded list, addItem with a recording that was deleted,
 * onAttach when unauthorized, onDetach without permission, onUpdate with any other error (or null).
 */
public interface ListContract {
    void setItems(List<Video> items);

    void addItem(Video deleted);

    void onAttach();

    void onDetach();

    void onUpdate(Object error);
}
