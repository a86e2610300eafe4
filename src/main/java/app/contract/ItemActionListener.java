package app.contract;

import com.ellaren.domain.model.CameraEvent;

/**
 * Actions on a settings row: onEdit for a tap on an active row with an id, onDelete when its seek
 * bar value changed (the row already holds the new progress).
 */
public interface ItemActionListener {
    void onEdit(CameraEvent item);

    void onDelete(CameraEvent item);
}
