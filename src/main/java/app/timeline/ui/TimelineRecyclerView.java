/*
 * Turns the vertical scroll position of the hour list into a time and drives the Timeline from it.
 * onScrolled derives the time, throttles record queries, switches live mode and reports the
 * selected record, while loadSurrounding fetches the days 12 hours either side. Touch events set
 * the userScrolling flag, which together with shouldUpdateTimer gates that work.
 * onScrollStateChanged clears both flags and reports the final selection once scrolling stops. The
 * scroll and touch handlers do no timeline work until a Timeline is set and reports itself
 * initialized.
 */
package app.timeline.ui;

import android.content.Context;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.alvobex.timeline.Timeline;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import listener.LoadCallback;
import records.HourItem;
import records.ListItem;
import records.Record;

public class TimelineRecyclerView extends RecyclerView {

    /**
     * Null when built with the one-argument constructor; the scroll and touch handlers check it
     * first.
     */
    private Timeline timeline;
    /**
     * Lets programmatic scrolls run onScrolled's time updates as if the user scrolled; cleared
     * when scrolling goes idle.
     */
    private boolean shouldUpdateTimer = false;
    /**
     * Suppresses loadSurrounding in onScrolled until the next idle state resets it.
     */
    private boolean skipLoad = false;
    private boolean userScrolling;
    /**
     * True after a scroll has been clamped at the live edge. It stops repeated live requests and
     * blocks leaving live mode until the finger moves up or scrolling goes idle.
     */
    private boolean liveScrolling = false;
    private float lastTouchY = 0;
    /**
     * Window start of the last collectRecords call in ms; 0 means none yet, which forces the first
     * query.
     */
    private long lastLoadTime = 0;

    /**
     * Last record reported through onTimeChanged; used to tell a repeat hover from a change.
     */
    private Record selectedEvent;

    public TimelineRecyclerView(Context context) {
        super(context);
    }

    public TimelineRecyclerView(Context context, Timeline timeline) {
        this(context);
        this.timeline = timeline;
    }

    private boolean isSameDay(Calendar c1, Calendar c2) {
        return c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR) && c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
    }

    /**
     * Fetches records for the day of c unless it is the same calendar day as the timeline's
     * current time. On success, rows near that day's midnight are refreshed: if midnight is at
     * index 50, findHourPosition gives 49 and rows 25 to 48 are notified, with the start clamped
     * at 0.
     */
    private void loadDay(Calendar c) {
        if (!isSameDay(timeline.getTime(), c)) {
            timeline.fetchRecords(c, new LoadCallback() {

                @Override
                public void onSuccess(String from) {
                    // Set hours to 0 now and then find the corresponding hour position so we can
                    // change the adapter
                    c.set(Calendar.HOUR_OF_DAY, 0);
                    final TimelineAdapter adapter = (TimelineAdapter) getAdapter();
                    if (adapter != null) {
                        int position = adapter.findHourPosition(c.getTimeInMillis());
                        if (position >= 0) {
                            position = position - 24;
                            final int finalPosition = position;
                            // Posted, so the adapter is notified from the view's message queue
                            // rather than inside the fetch callback.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyItemRangeChanged(finalPosition < 0 ? 0 : finalPosition, 24);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onUnauthorized() {
                    getTimeline(TimelineRecyclerView.this).notifyUnauthorized();
                }

                // Already-loading and error results are ignored, so no rows are refreshed.
                @Override
                public void onAlreadyLoading(String text) {
                }

                @Override
                public void onError(String text) {
                }

                @Override
                public void onForbidden() {
                    getTimeline(TimelineRecyclerView.this).notifyForbidden();
                }
            });
        }
    }

    /**
     * A centre of 23:00 checks 11:00 the same day and 11:00 the next day; loadDay skips whichever
     * matches the timeline's current day.
     */
    public void loadSurrounding(double centerTime) {
        // Load the days 12 hours before and after the given time
        Calendar before = Calendar.getInstance();
        before.setTimeInMillis((long) centerTime);
        before.add(Calendar.HOUR, -12);

        loadDay(before);
        Calendar after = Calendar.getInstance();
        after.setTimeInMillis((long) centerTime);
        after.add(Calendar.HOUR, 12);

        loadDay(after);
    }

    public void clearAdapter() {

        // Posted, so emptying runs on the view's queue; nothing happens if no adapter is attached.
        post(new Runnable() {
            @Override
            public void run() {
                if (getAdapter() == null) {
                    return;
                }
                TimelineAdapter adapter = (TimelineAdapter) getAdapter();
                adapter.setItems(new ArrayList<>());
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds one HourItem per hour, from numberOfDays days before the current hour through 24
     * hours after it with both ends included. The list is then reversed so the newest hour comes
     * first. With numberOfDays 1 on a day without a clock change, that makes 49 items.
     */
    public void populateHours(int numberOfDays) {

        TimelineAdapter adapter = (TimelineAdapter) getAdapter();

        List<ListItem> items = new ArrayList<>();

        Calendar hour = Calendar.getInstance();
        // Both calendars are truncated to the hour, so every item falls on an hour boundary.
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        hour.set(Calendar.MILLISECOND, 0);
        hour.add(Calendar.DATE, -numberOfDays);

        Calendar end = Calendar.getInstance();
        end.set(Calendar.MINUTE, 0);
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);
        end.add(Calendar.HOUR, 24);

        while (end.getTimeInMillis() >= hour.getTimeInMillis()) {
            items.add(new HourItem(hour.getTimeInMillis()));
            hour.add(Calendar.HOUR, 1);
        }

        Collections.reverse(items);
        adapter.setItems(items);
        adapter.notifyDataSetChanged();

    }

    public boolean isScrolling() {
        return getScrollState() != SCROLL_STATE_IDLE;
    }

    public boolean isUserScrolling() {
        return userScrolling;
    }

    /**
     * If the record found at this time equals the current selection, only onRecordHover fires.
     * Otherwise, including when none is found, the selection is replaced (possibly with null) and
     * onTimeChanged fires.
     */
    public void updateSelectedEvent(double time) {

        // Search for an event close to this date to inform the UI
        Record event = timeline.findRecordAtTime(time);
        if (event != null) {

            // If the selected event is the same, just notify the UI
            if (event.equals(selectedEvent)) {
                timeline.getListener().onRecordHover(event);
                return;
            }
        }

        selectedEvent = event;
        timeline.getListener().onTimeChanged(selectedEvent, time);

    }

    @Override
    public void onScrollStateChanged(int state) {

        if (timeline == null || !timeline.isInitialized()) {
            return;
        }

        if (state == SCROLL_STATE_IDLE) {

            // for live mode
            liveScrolling = false;
            skipLoad = false;

            // Both flags are read before being cleared, so the selection is reported only when a
            // user or timer-driven scroll has just ended, and not in live mode.
            boolean wasUserScrolling = isUserScrolling();
            boolean wasHandlerUpdatingTimer = shouldUpdateTimer;
            setUserScroll(false);
            setShouldUpdateTimer(false);
            if ((wasHandlerUpdatingTimer || wasUserScrolling) && timeline.getListener() != null && !timeline.isLive()) {
                timeline.getListener().onRecordSelected(selectedEvent, false);
            }
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {

        if (timeline == null || !timeline.isInitialized()) {
            return;
        }

        int scrollY = computeVerticalScrollOffset();
        double middleTime = timeline.scrollOffsetToTime(scrollY);
        // 600000 ms = 10 minutes
        double startTime = middleTime - 600000.0;
        // Only user scrolls or timer-driven scrolls update the timeline; other scroll changes are
        // ignored.
        if (isUserScrolling() || shouldUpdateTimer) {

            boolean shouldQuery = true;
            boolean backwards = false;
            // A scroll with negative dy past 10 minutes after now is pulled back to the pixel of
            // now plus 10 minutes. Live mode is requested once per clamped scroll.
            if (dy < 0 && System.currentTimeMillis() + 600000L < middleTime) {

                scrollBy(0, -Math.round(scrollY - timeline.timeToPixels(System.currentTimeMillis() + 600000L)));

                if (!liveScrolling && !timeline.isLive()) {
                    timeline.setLive(true);
                    timeline.getListener().onLiveRequested(false);
                }

                liveScrolling = true;

            } else if (timeline.getParameters() != null && timeline.getParameters().getEnabled()) {

                // A positive dy outside a clamped scroll leaves live mode.
                if (!liveScrolling && timeline.isLive() && dy > 0) {
                    timeline.setLive(false);
                }

                // Queries are spaced at least 2 hours of scroll apart. Forward: with lastLoadTime
                // at 10:00, a startTime of 11:30 skips and 12:00 queries. Backward (startTime
                // before lastLoadTime, or no load yet): startTime must be at least 2 hours
                // earlier, so 08:00 queries and 08:30 does not.
                if (lastLoadTime != 0 && lastLoadTime <= startTime) {
                    if (lastLoadTime + (2 * 60 * 60 * 1000) > (long) startTime) {
                        shouldQuery = false;
                    } else {
                        shouldQuery = true;
                    }
                } else {
                    shouldQuery = lastLoadTime - (2 * 60 * 60 * 1000) >= (long) startTime;
                    backwards = true;
                }

                // The first query, when lastLoadTime is 0, always runs, with backwards set.
                if (lastLoadTime == 0 || shouldQuery) {
                    lastLoadTime = (long) startTime;
                    timeline.collectRecords(lastLoadTime, backwards);
                }

                // The timeline clock and label follow the window start, not the middle time.
                timeline.getTime().setTimeInMillis((long) startTime);
                timeline.getTimetext().setText(timeline.formatTime(startTime));

            }

            if (!timeline.isLive()) {
                updateSelectedEvent(startTime);
            }

            // Called on every counted scroll step, not once per gesture.
            timeline.getListener().onPause();

            if (!skipLoad) {
                loadSurrounding(startTime);
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {

        // Until the timeline is ready, touches are consumed without reaching RecyclerView, so the
        // list does not scroll.
        if (timeline == null || !timeline.isInitialized()) {
            return true;
        }

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                setUserScroll(true);
                lastTouchY = e.getY();
                break;
            }

            // Lifting the finger during a fling keeps userScrolling set, so onScrolled keeps
            // updating until the idle state clears it.
            case MotionEvent.ACTION_UP: {
                if (getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    setUserScroll(false);
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                setUserScroll(true);
                // A finger moving up ends the live clamp, so the next positive-dy scroll can leave
                // live mode.
                if (liveScrolling && lastTouchY > e.getY()) {
                    liveScrolling = false;
                }
                lastTouchY = e.getY();
                break;
            }
        }

        return super.onTouchEvent(e);
    }

    public void setShouldUpdateTimer(boolean shouldUpdateTimer) {
        this.shouldUpdateTimer = shouldUpdateTimer;
    }

    public void setSkipLoad(boolean skipLoad) {
        this.skipLoad = skipLoad;
    }

    public void setUserScroll(boolean userScroll) {
        this.userScrolling = userScroll;
    }

    /**
     * Static accessor used by the fetch callback.
     */
    static Timeline getTimeline(TimelineRecyclerView timelineRecyclerView) {
        return timelineRecyclerView.timeline;
    }
}
