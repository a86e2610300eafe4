package app.contract;

import com.ellaren.domain.model.Video;

/**
 * A tap on a timelapse row, by position; ItemCallback gets the recording chosen.
 */
public interface PositionListener {
    void onPosition(int position);

    interface ItemCallback {
        void onItem(Video video);
    }
}
