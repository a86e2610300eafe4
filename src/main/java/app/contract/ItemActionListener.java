package app.contract;

import com.ellaren.domain.model.CameraEvent;

/**
 * Actions on a settings row: onItemClick for a tap on an active row with an id,
 * onItemProgressChanged when its seek bar value changed (the row already holds the new progress).
 */
public interface ItemActionListener {
    void onItemClick(CameraEvent item);

    void onItemProgressChanged(CameraEvent item);
}
