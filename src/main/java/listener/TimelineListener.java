package listener;

import android.graphics.drawable.Drawable;

import java.util.List;

import records.Record;
import records.RecordKind;

/**
 * Events of a Timeline: loading, scrolling, selection and the top bar's buttons.
 */
public abstract class TimelineListener {
    /** A preview image on the timeline was tapped; drawable is what it shows. */
    public abstract void onPreviewClick(Record record, RecordKind kind, Drawable drawable);

    /** Records were added (a List of Record, or one Record). The list is cleared afterwards. */
    public abstract void onRecordsReceived(Object data);

    /** The records of the hours around the scroll position. */
    public abstract void onRecordsLoaded(List<Record> records);

    /** The time under the time bar changed; record is the one there, or null. */
    public abstract void onTimeChanged(Record record, double position);

    /** The time bar is still on the selected record. */
    public abstract void onRecordHover(Record record);

    /** Scrolling stopped on this record (null: none); shouldLoadTimeline marks a preview tap. */
    public abstract void onRecordSelected(Record record, boolean shouldLoadTimeline);

    /** The first day of records is loaded. */
    public abstract void onLoaded();

    /** The server refused the records (403). */
    public abstract void onForbidden();

    /** The records could not be loaded, or loading was skipped. */
    public abstract void onLoadFailed();

    /** The session is gone (401). */
    public void onUnauthorized() {
    }

    /** Live view was asked for; isSeeking restarts a running stream. */
    public abstract void onLiveRequested(boolean isSeeking);

    /** The highlight over a record was shown or hidden. */
    public abstract void setHighlightVisible(boolean visible);

    /** The alert countdown shows this text ("5" to "0"). */
    public abstract void onAlert(String text);

    /** The alert button was released before the countdown ended. */
    public abstract void onHideAlert();

    /** The alert countdown ended; the records are refreshed after this. */
    public void onRefresh() {
    }

    /** The timeline's records changed (after a refresh or a reload). */
    public abstract void onDisconnect();

    /** The day shown changed. */
    public abstract void onDateSelected();

    /** The user is scrolling the timeline. */
    public abstract void onPause();

    public abstract void onPlay();

    /** The chat button was tapped. */
    public abstract void onChatClick();
}
