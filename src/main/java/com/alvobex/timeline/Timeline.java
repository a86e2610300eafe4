package com.alvobex.timeline;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.core.view.Utils;
import com.ellaren.global.R;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.firebase.messaging.FirebaseMessaging;
import com.alvobex.controller.CameraControlListener;
import com.alvobex.controller.CameraConfig;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import controls.TimelineControls;
import listener.LoadCallback;
import listener.TimelineListener;
import loader.RecordLoader;
import loader.RecordParser;
import records.Record;
import records.RecordKind;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import app.timeline.ui.PreviewClickListener;
import app.timeline.ui.TimelineAdapter;
import app.timeline.ui.TimelineRecyclerView;
import app.subscription.SubscriptionUtils;
import timebar.LoadingView;
import timebar.TimeTextView;
import app.timeline.TimelineTopBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains a stack of timeline-related view components which manages scrolling and display of recorded clips.
 */
public class Timeline extends RelativeLayout {
    /**
     * Set by showHighlight; its onDone runs when the first pulse animation ends.
     */
    private CameraControlListener.Callback pendingItem;

    /** Seconds per pixel. */
    public static float secondsPerPixel;

    /** Pixel scalar for converting pixels to miliseconds and the other way around. */
    public static float pixelScale;

    /** The recycler view that loads records and displays the timeline. */
    private TimelineRecyclerView scroller;

    /** Determines if a day's initial data has been fetched yet. */
    private boolean initialized = false;

    /** Day keys of the days this timeline is loading or has loaded. */
    private Collection<String> pendingKeys = Collections.synchronizedSet(new HashSet<String>());

    /** Records as a multimap, keyed by the hour of each record's start time. */
    private Multimap<String, Record> records = Multimaps.synchronizedMultimap(HashMultimap.create());

    /** Top view bar of the timeline. @see {@link TimelineTopBar}. */
    private TimelineTopBar overlay;

    /** Bottom bar of the timeline. @see {@link TimelineControls}. */
    private TimelineControls controls;

    /** Listener for any timeline events. This is meant to help manage state for scrolling/loading. */
    private TimelineListener listener;

    /** Loader that fetches the timeline records. */
    private RecordLoader loader;

    /** The main camera settings for the current timeline. */
    private CameraConfig parameters;

    /** Determines if the timeline is looking at the live time or not. */
    private boolean live;

    /** Recycler adapter which feeds records to the various views. */
    private TimelineAdapter adapter;

    /** Time display time format, localized for the current locale. */
    private DateFormat timeFormat;

    /** Reference to the current instant time. This is not wall clock but rather an instance. */
    private Calendar time;

    /** Time bar view. */
    private LoadingView loadingView;

    /** Top and bottom of the bottom bar, used to position the highlight. */
    private int scrollTop;
    private int scrollBottom;

    /** Text view showing the current time over the timeline. */
    private TimeTextView timeTextView;

    /**
     * The reference time in epoch millis for scroll offset 0, set in bind. The conversions treat
     * negative values as 0.
     */
    private double scrollBase = 0;

    /** Earliest time for which records are kept. */
    private Calendar cutoffTime;

    /** Highlight view shown over a selected record. */
    private ImageView highlightView;

    /** Set while the timeline is paused. */
    boolean paused = false;

    /** Format used for day keys. */
    final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
    /** Format used for hour keys, which includes the day. */
    final SimpleDateFormat hourFormat = new SimpleDateFormat("yyyy/MM/dd/H", Locale.US);
    /** Scratch calendar reused for hour lookups. */
    private Calendar scratchCalendar = Calendar.getInstance();
    /**
     * -1 means nothing is selected; resume scrolls only for indices of 0 or more.
     */
    private int selectedIndex = -1;
    private PreviewClickListener scrollCallback = new PreviewClickListener() {
        /** Gets called when a preview is clicked. */
        @Override
        public void onPreviewClick(Record record, RecordKind kind, Drawable image) {
            getListener().onPreviewClick(record, kind, image);
            getScroller().loadSurrounding(getTime().getTimeInMillis());

            // A preview click always leaves live mode, after loading around the timeline's current
            // time.
            setLive(false);
        }
    };

    public Timeline(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Check for the cutoff time on the timeline. This is configured via
     * {@link SubscriptionUtils}.
     */
    private boolean ensureCutoff() {
        if (parameters == null) {
            return false;
        }

        // Format cutoff times
        if (cutoffTime == null) {
            // Computed once, on the first call with parameters set, and then kept, so later binds
            // to another device do not change it. Seconds and milliseconds are zeroed, while hour
            // and minute keep the current wall-clock value.
            int days = SubscriptionUtils.periodDays(parameters.getDevice());
            cutoffTime = Calendar.getInstance();
            cutoffTime.set(Calendar.SECOND, 0);
            cutoffTime.set(Calendar.MILLISECOND, 0);
            cutoffTime.add(Calendar.DATE, -days);
        }

        return true;
    }

    /**
     * Check whether or not we're on the same hour in the same day on the same
     * date.
     */
    private boolean isSameHour(Calendar inputCal) {
        Calendar currentCal = Calendar.getInstance();
        // Compares era, year, day of year and hour against the current wall clock in the default
        // time zone.
        return inputCal.get(Calendar.ERA) == currentCal.get(Calendar.ERA) && inputCal.get(Calendar.YEAR) == currentCal.get(Calendar.YEAR) && inputCal.get(Calendar.DAY_OF_YEAR) == currentCal.get(Calendar.DAY_OF_YEAR) && inputCal.get(Calendar.HOUR_OF_DAY) == currentCal.get(Calendar.HOUR_OF_DAY);
    }

    /** Creates the child views and adds them in their layout order. */
    private void init(Context context) {
        Resources res = getResources();

        // One second of recording spans density * 0.1 pixels. At density 2.0 that is 0.2 px per
        // second, 5 seconds per pixel, and 720 px per hour.
        pixelScale = res.getDisplayMetrics().density * .1f;
        secondsPerPixel = 1 / pixelScale;

        // Configuration.getLocales needs API level 24. The first locale in the user's list drives
        // the time format.
        timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM, res.getConfiguration().getLocales().get(0));
        overlay = new TimelineTopBar(context, this);
        loadingView = new LoadingView(context, this);
        loadingView.setVisibility(View.GONE);
        timeTextView = new TimeTextView(context, this);
        scroller = new TimelineRecyclerView(context, this);
        adapter = new TimelineAdapter(this, scrollCallback);
        LayoutManager layoutManager = new LayoutManager(context, LinearLayoutManager.VERTICAL, false);
        scroller.setLayoutManager(layoutManager);
        scroller.setAdapter(adapter);
        scroller.setHasFixedSize(true);
        controls = new TimelineControls(context, this);
        highlightView = new ImageView(context);
        highlightView.setBackgroundColor(Color.WHITE);

        // The 400 x 400 px size applies only until positionHighlight sets explicit bounds.
        highlightView.setLayoutParams(new RelativeLayout.LayoutParams(400, 400));
        highlightView.setVisibility(View.GONE);
        // onLayout uses these indices to find each child.
        addView(overlay, 0);
        addView(scroller, 1);
        addView(loadingView, 2);
        addView(timeTextView, 3);
        addView(controls, 4);
        addView(highlightView, 5);
    }

    /** Add a record to the hourly record map and compute its bar position. Records older than the cutoff are skipped. */
    private void addRecord(Record record, Calendar calendar) {
        // Ensure cutoff time
        if (ensureCutoff()) {
            // The cutoff applies only once parameters are set; before that every record is kept.
            if (record.getStartTime() < cutoffTime.getTimeInMillis()) {
                return;
            }
        }

        // Our vectors are based on our multi-dimensional position.
        calendar.setTimeInMillis((long) record.getStartTime());
        // Truncating to the hour and then adding one hour gives the end of the hour the record
        // starts in.
        clearTimeFields(calendar);
        calendar.add(Calendar.HOUR_OF_DAY, 1);

        // Calculate the bar from this point
        double cal = calendar.getTimeInMillis();

        // Both lengths are measured back from the end of the record's start hour. For a record
        // from 10:15 to 10:30 at 0.2 px per second the hour ends at 11:00. That gives 1800 s, or
        // 360 px, here (clamped to 0 when the record runs past the hour) and 2700 s, or 540 px, on
        // the next line.
        int len = Math.max(0, (int)(((cal - record.getEndTime()) / 1000.0) * pixelScale));
        int left = (int)(((cal - record.getStartTime()) / 1000.0) * pixelScale);

        record.setTop(len);
        record.setBottom(left);

        // Records are keyed only by the hour they start in, so a clip that crosses an hour
        // boundary is not listed under the later hour. Values per key form a hash set: equal
        // records are stored once, and iteration order is not start-time order.
        getRecords().put(hourKey(record.getStartTime()), record);
    }

    /**
     * Adds all of the specified records to the records store. This is where we
     * filter through and store all data.
     * 
     * @param records Records to store into the map.
     */
    private void addRecords(List<Record> records) {
        // Don't allow addition of records to the timeline if we're not enabled
        if (!parameters.getEnabled()) {
            // Requires parameters to be set. A disabled camera drops the whole batch, and
            // onRecordsAdded is not called.
            return;
        }

        int size = records.size();

        Calendar calendar = Calendar.getInstance();

        for (int i = 0; i < size; i++) {
            addRecord(records.get(i), calendar);
        }

        // The listener is optional here, but bind, notifyForbidden and others call it without a
        // null check, so setListener has to come before bind.
        if (getListener() != null) {
            // Trigger the callback for records
            getListener().onRecordsReceived(records);
        }
    }

    /** Reset the minutes, seconds, and milliseconds on the given calendar. */
    private void clearTimeFields(Calendar calendar) {
        if (calendar == null) {
            return;
        }

        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /** Play the pulse animation on the given view, then keep it pulsing once the pending item is done. */
    private void playPulse(View view) {
        // Perform animation
        Animation anim = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f);
        // The view grows from nothing to full size around its centre over one second.
        anim.setDuration(1000);
        view.startAnimation(anim);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // A hidden view or a missing pending item ends the sequence here, and onDone is
                // not called.
                if (view.getVisibility() != View.VISIBLE) {
                    return;
                }

                if (getPendingItem(Timeline.this) == null) {
                    return;
                }

                // onDone runs once, after the first grow-in. The red, endlessly reversing 1.0 to
                // 1.4 pulse that follows lasts until hideHighlight clears it.
                getPendingItem(Timeline.this).onDone();
                view.setBackgroundResource(R.drawable.shape_rounded_red);

                Animation anim1 = new ScaleAnimation(1f, 1.4f, 1f, 1.4f, Animation.RELATIVE_TO_SELF, .5f,
                        Animation.RELATIVE_TO_SELF, .5f);
                anim1.setDuration(1000);
                anim1.setRepeatCount(Animation.INFINITE);
                anim1.setRepeatMode(Animation.REVERSE);

                view.setAnimation(anim1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                view.setBackgroundResource(R.drawable.shape_rounded_white);
            }
        });
    }

    private void resubscribe() {
        paused = false;
        subscribeCamera(parameters.getDevice().getId());
    }

    /**
     * Static accessors taking the instance, used by the anonymous callbacks in this class.
     */
    static CameraControlListener.Callback getPendingItem(Timeline timeline) {
        return timeline.pendingItem;
    }

    static int getSelectedIndex(Timeline timeline) {
        return timeline.selectedIndex;
    }

    static Collection getPendingKeys(Timeline timeline) {
        return timeline.pendingKeys;
    }

    static TimelineAdapter getAdapter(Timeline timeline) {
        return timeline.adapter;
    }

    static void appendRecords(Timeline timeline,List list) {
        timeline.addRecords(list);
    }

    static void resubscribeFor(Timeline timeline) {
        timeline.resubscribe();
    }

    /** Finds the next record for the given time. */
    private Record findNextRecord(Calendar calendar) {
        Calendar currentCal = Calendar.getInstance();

        // Beyond a one hour block
        currentCal.add(Calendar.HOUR_OF_DAY, 1);
        if (calendar.get(Calendar.YEAR) >= currentCal.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) > currentCal.get(Calendar.DAY_OF_YEAR) && calendar.get(Calendar.HOUR_OF_DAY) > currentCal.get(Calendar.HOUR_OF_DAY)) {
            return null;
        }

        // Match records
        String hourKey = hourKey(calendar.getTimeInMillis());
        if (records.containsKey(hourKey)) {
            return sortedByStart(getRecords().get(hourKey)).get(0);
        }

        // Search the next hour
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        // The caller's calendar has been advanced in place, and each empty hour costs one
        // recursive call.
        return findNextRecord(calendar);
    }

    /**
     * Bind the timeline to the related camera settings. This fetches data from
     * the loader and notifies stuff depending on the state of the request.
     * 
     * @param params The parameters to bind.
     */
    public void bind(CameraConfig params, boolean shouldLoad) {
        parameters = params;

        // Reset UI elements
        resetForParameters();

        // Do not bind if it wasn't successful
        if (!params.getEnabled()) {
            return;
        }

        // Load records, and reload overlay's scroll listener
        if (loader == null) {
            // The loader is created once with the first URL and reused for later binds.
            loader = new RecordLoader(getContext(), params.getUrl());
        }
        overlay.bindScrollListener();

        // Update controls and listen to timeline scrolling
        controls.resetControls();
        // populateHours runs before scrollBase is read, so the adapter's first item time reflects
        // the new hour rows. All scroll and time conversions measure from scrollBase.
        getScroller().populateHours(SubscriptionUtils.periodDays(parameters.getDevice()));

        // Set the time
        scrollBase = adapter.getFirstItemTime();
        Calendar calendar = Calendar.getInstance();

        // A timestamp of 0 means none was given, so the timeline starts at now.
        if (parameters.getTimestamp() != 0) {
            calendar.setTimeInMillis(parameters.getTimestamp());
        }

        setTime(calendar);

        // Load records for the hour
        if (!shouldLoad) {
            // Skipping the load is reported as a failed load and leaves the timeline
            // uninitialized.
            setInitialized(false);
            getListener().onLoadFailed();
            return;
        }

        fetchRecords(calendar, new LoadCallback() {
            @Override
            public void onUnauthorized() {
                getListener().onUnauthorized();
            }

            @Override
            public void onAlreadyLoading(String key) {
            }

            @Override
            public void onForbidden() {
                getListener().onForbidden();
            }

            @Override
            public void onError(String key) {
                setInitialized(false);
                getListener().onLoadFailed();
            }

            @Override
            public void onSuccess(final String key) {
                // post runs this on the view's UI thread, whatever thread delivered the response.
                post(new Runnable() {
                    @Override
                    public void run() {
                        setInitialized(true);
                        // Resubscribing clears the paused flag and subscribes to the camera's push
                        // topic.
                        resubscribeFor(Timeline.this);
                        getListener().onLoaded();
                    }
                });
            }
        });
    }

    /**
     * Check if we have records available between the given times. This is used for the highlight feature on the timeline.
     * @param startTime The start time of the records to check.
     * @param endTime   The end time of the records to check.
     * @return          True if we have records between the given parameters. False if we don't.
     */
    public boolean hasRecordsBetween(double startTime, double endTime) {
        String key = hourKey(startTime);

        // Check to see if we have records that match this time
        CopyOnWriteArrayList<Record> items = new CopyOnWriteArrayList<>(sortedByStart(getRecords().get(key)));

        String endKey = hourKey(endTime);
        List<Record> end = sortedByStart(getRecords().get(endKey));

        // A record in the end time's hour that ends after the start time counts as a match
        if (!end.isEmpty()) {
            Record total = end.get(0); // First record in the same hour as the endTime
            double endRecordTime = total.getEndTime();
            if (endRecordTime > startTime) {
                return true;
            }
        }

        // Loop and search through each of the items in this hour to find something
        for (Record item : items) {
            // Discard everything from before this point as it doesn't intersect with our required range
            if (item.getStartTime() < startTime) {
                continue;
            }

            Calendar out = Calendar.getInstance();
            out.setTimeInMillis((long) item.getStartTime());
            out.set(Calendar.SECOND, 0);

            Calendar end2 = Calendar.getInstance();
            end2.setTimeInMillis((long) item.getEndTime());
            end2.set(Calendar.SECOND, 0);

            // Stop once records start after the end time
            if (out.getTimeInMillis() > endTime) {
                break;
            }

            if (out.getTimeInMillis() >= startTime || end2.getTimeInMillis() <= endTime) {
                return true;
            }
        }

        return false;
    }

    /** Returns true if the timeline has fetched the initial data, false if it hasn't. */
    public boolean isInitialized() {
        return initialized;
    }

    /** Returns true if the timeline is currently configured to working off of a live time. */
    public boolean isLive() {
        return live;
    }

    /** Returns true to indicate that the timeline is scrolling. */
    public boolean isScrolling() {
        return initialized && scroller != null && scroller.isScrolling();
    }

    /** Notify the listener that access was forbidden. */
    public void notifyForbidden() {
        getListener().onForbidden();
    }

    public void goLive(boolean forced) {
        // Trigger for live mode
        if (listener != null) {
            listener.onLiveRequested(forced);
        }

        setLive(true);
    }

    /** Notify the listener that the session is gone. */
    public void notifyUnauthorized() {
        getListener().onUnauthorized();
    }

    public void pause() {
        if (paused) {
            return;
        }

        // Pause
        paused = true;
    }

    public void resume() {
        if (!paused) {
            return;
        }

        // Resume
        paused = false;

        // Apply selection
        if (selectedIndex >= 0 && scroller != null){
            // Posted to the scroller, so the scroll runs from its message queue rather than inside
            // resume.
            scroller.post(new Runnable() {
                @Override
                public void run() {
                    scroller.scrollToPosition(selectedIndex);
                }
            });
        }
    }

    /**
     * Reset UI elements for the current camera, namely in case we don't allow anything.
     * This has to be called each time the camera changes because there are no manual
     * operations that are permitted on disabled cameras.
     */
    public void resetForParameters() {
        // Requires parameters to be non-null; bind assigns them before calling this.
        if (!parameters.getEnabled()) {
            // Reset to live mode
            setLive(true);
            
            // Hide the time text and the time bar
            timeTextView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        }

        // Update controls
        overlay.updateControls();
        controls.hideControls();
    }

    public void fetchRecords(Calendar calendar, final LoadCallback callback) {
        final String key = dayKey(calendar.getTimeInMillis());

        // Loads are deduplicated per day key, so one request covers every hour of the same date.
        if (pendingKeys.contains(key)) {
            if (callback != null) {
                callback.onAlreadyLoading(key);
            }
            return;
        }

        // The key stays in pendingKeys after a successful load and after a 401 or 403 response, so
        // those days are not requested again. Only transport failures, unparseable bodies and
        // exceptions remove it and allow a retry.
        pendingKeys.add(key);

        try {
            loader.load(parameters.getDevice().getId(), calendar, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    getPendingKeys(Timeline.this).remove(key);

                    if (callback != null) {
                        callback.onError(key);
                    }

                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (callback != null) {
                            // Status checks apply only when a callback is given. Without one, a
                            // 401 or 403 response goes on to parsing like any other.
                            if (response.code() == 401) {
                                response.close();
                                callback.onUnauthorized();
                                return;
                            } else if (response.code() == 403) {
                                response.close();
                                callback.onForbidden();
                                return;
                            }
                        }

                        JSONObject json = Utils.responseToJsonObject(response);

                        // Process json, and clear our loading state
                        if (json == null) {
                            getPendingKeys(Timeline.this).remove(key);

                            if (callback != null) {
                                callback.onError(key);
                            }

                            return;
                        }

                        if (json.has("record")) {
                            json = json.getJSONObject("record");
                        }

                        RecordParser parser = new RecordParser(json.toString());
                        List<Record> records = parser.parse();

                        appendRecords(Timeline.this, records);

                        // The same list was just passed to onRecordsAdded and is emptied here, so
                        // listeners must copy it if they keep it.
                        if (!records.isEmpty()) {
                            records.clear();
                        }

                        if (callback != null) {
                            callback.onSuccess(key);
                        }
                    } catch (Exception e) {
                        getPendingKeys(Timeline.this).remove(key);

                        if (callback != null) {
                            callback.onError(key);
                        }

                        return;
                    } finally {
                        // Runs on every path, including the early returns above, so the response
                        // body is closed.
                        if (response.body() != null) {
                            response.body().close();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Notify the listener to refresh, then notify it that the records changed. */
    public void refreshRecords() {
        listener.onRefresh();
        notifyRecordsChanged();
    }

    /**
     * Show the time text and the time bar.
     */
    public void showTimeText() {
        timeTextView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
    }

    public void showHighlight(CameraControlListener.Callback pendingItem) {
        // Must be set before playPulse, because the end of the first animation reads it.
        this.pendingItem = pendingItem;
        playPulse(highlightView);
        highlightView.setVisibility(View.VISIBLE);
    }

    /** Hide the highlight bar. */
    public void hideHighlight() {
        getListener().setHighlightVisible(false);

        // Hide it
        if (highlightView.getAnimation() != null) {
            // Clearing stops the endless pulse started in playPulse.
            highlightView.clearAnimation();
        }

        highlightView.setVisibility(GONE);
    }

    /**
     * Subscribe to the push topic of the given camera.
     */
    public void subscribeCamera(int id) {
        try {
            // The topic name must match the one used in unsubscribeCamera, and callers pass
            // parameters.getDevice().getId() in both places. Exceptions thrown while starting the
            // request are ignored, and failure of the returned task is not observed.
            FirebaseMessaging.getInstance().subscribeToTopic("camera-" + id).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void unused) {
                }
            });
        } catch (Exception e) {
            // Failures are ignored
        }
    }

    /** Position the highlight rectangle over the given view. */
    public void positionHighlight(View view) {
        highlightView.setLeft(view.getLeft() - 20);
        highlightView.setRight(view.getRight());
        highlightView.setTop(scrollTop + view.getTop() - 70);
        highlightView.setBottom(scrollBottom + view.getBottom() - 70);
        getListener().setHighlightVisible(true);
    }

    /**
     * Unsubscribe from the push topic of the given camera.
     */
    public void unsubscribeCamera(int id) {
        try {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("camera-" + id).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void unused) {
                }
            });
        } catch (Exception e) {
            // Failures are ignored
        }
    }

    public void setListener(TimelineListener listener) {
        this.listener = listener;
    }

    /**
     * Find the nearest record to the current time.
     * @return The nearest timelapse clip, if found, or null in any other case.
     */
    public Record getClosestDayRecord() {
        double time = getTime().getTimeInMillis();

        // -- Step 1: Get the items for our specific day
        List<Record> timeframe = new ArrayList<>();
        String day = dayKey(time);
        Calendar hour = Calendar.getInstance();
        hour.setTimeInMillis((long) time);
        hour.set(Calendar.HOUR_OF_DAY, 0);
        while (dayKey(hour.getTimeInMillis()).equals(day)) {
            timeframe.addAll(getRecords().get(hourKey(hour.getTimeInMillis())));
            hour.add(Calendar.HOUR_OF_DAY, 1);
        }
        timeframe = sortedByStart(timeframe);

        // Should we have nothing discovered, fall back to a record near the time

        if (timeframe.isEmpty()) {
            // findRecordAt only yields a record starting within 30 minutes after the timeline
            // time.
            Record nearest = findRecordAt(time);

            if (nearest != null) {
                timeframe.add(nearest);
            }
        }

        Record before = null;
        Record after = null;

        int size = timeframe.size();

        int i = 0;

        // -- Step 2: Loop through our items and find the first one starting after the time
        for (; i < size; i++) {
            if (timeframe.get(i).getStartTime() > time) {
                after = timeframe.get(i);
                break;
            }
        }

        if (size > 0) {
            // When no record starts after the time, the last one in the list is returned. When the
            // first one already starts after it, that one is returned.
            if (after == null) {
                return timeframe.get(size - 1);
            } else if (i == 0) {
                return after;
            } else {
                before = timeframe.get(i - 1);

                double diff1 = after.getStartTime() - time;
                double diff2 = time - before.getEndTime();

                // Picks whichever neighbour has the smaller gap, with ties going to the later
                // record. For example, at 10:00 with the earlier clip ending 9:55 (5 min) and the
                // next starting 10:03 (3 min), the 10:03 clip is returned.
                if (diff1 > diff2) {
                    return before;
                } else {
                    return after;
                }
            }
        }

        return null;
    }

    public Record getCurrentRecord() {
        if (getTime() == null) {
            return null;
        }

        return findRecordAtTime(getTime().getTimeInMillis());
    }

    public TimelineListener getListener() {
        return listener;
    }

    public CameraConfig getParameters() {
        return parameters;
    }

    public Multimap<String, Record> getRecords() {
        return records;
    }

    public TimelineRecyclerView getScroller() {
        return scroller;
    }

    public Calendar getTime() {
        return time;
    }

    public TimeTextView getTimetext() {
        return timeTextView;
    }

    public void reloadRecords() {
        // Notify of change
        notifyRecordsChanged();
        parameters.setTimelapse(true);
        overlay.updateControls();
    }

    public void collectRecords(long time, boolean forward) {
        CopyOnWriteArrayList<Record> records = new CopyOnWriteArrayList<>();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);

        // Reads the hour of time plus one neighbour: forward steps to the hour before, otherwise
        // to the hour after.
        for (int i = 0; i < 2; i++) {
            String key = hourKey(cal.getTimeInMillis());
            records.addAll(this.records.get(key));
            cal.add(Calendar.HOUR_OF_DAY, (forward ? -1 : 1));
        }

        int size = records.size();

        getListener().onRecordsLoaded(records);
    }

    /**
     * Notify the listener that our records have changed in some way.
     */
    public void notifyRecordsChanged() {
        listener.onDisconnect();
    }

    public void showAlertCountdown(String text) {
        listener.onAlert(text);
    }

    /** The alert button was released before its countdown ended. */
    public void cancelAlertCountdown() {
        listener.onHideAlert();
    }

    public void scrollToNow() {
        getScroller().clearAdapter();
    }

    public void notifyDayChanged() {
        if (listener != null) {
            listener.onDateSelected();
        }
    }

    /**
     * Clear all of the things: unsubscribe from the camera, disable it and
     * remove all stored records.
     */
    public void clearAll() {
        // Unsubscribe from the camera's topic
        if (parameters != null) {
            // Unsubscribes before disabling, while parameters still identify the device.
            // pendingKeys and cutoffTime are not reset here.
            unsubscribeCamera(parameters.getDevice().getId());
        }

        if (parameters != null) {
            parameters.setEnabled(false);
        }

        if (getRecords() != null && !getRecords().isEmpty()) {
            getRecords().clear();
        }
    }

    // UI stuff -------------------------------------------------------------------------------------------------------

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Configure the margins and layouts for each of the views
        Resources res = getResources();
        int height = getHeight();

        int bottomBarHeight = res.getDimensionPixelSize(R.dimen.timeline_bottom_bar_height);
        int topBarHeight = res.getDimensionPixelSize(R.dimen.timeline_top_bar_height);

        // Children are addressed by index, so this relies on the addView order in init: 0 top bar,
        // 1 scroller, 2 loading view, 3 time text, 4 controls. Index 5, the highlight, is not laid
        // out here and keeps the bounds set by positionHighlight.
        getChildAt(0).layout(0, 0, r, topBarHeight);
        getChildAt(1).layout(0, topBarHeight, r, height - bottomBarHeight);

        // Time bar and time text sit at a fixed offset below the top bar
        int indicator = Math.round(pixelScale * 600f);
        // indicator is 600 seconds of timeline in pixels, e.g. 120 px at density 2.0.
        // scrollToRecordTime adds the matching ten minutes, so the two values must change
        // together.
        getChildAt(2).layout(res.getDimensionPixelSize(R.dimen.timeline_timebar_left_gap), topBarHeight + indicator, r, topBarHeight + indicator + res.getDimensionPixelSize(R.dimen.timeline_timebar_height));
        getChildAt(3).layout(res.getDimensionPixelSize(R.dimen.timeline_timetext_left_gap), topBarHeight + indicator - res.getDimensionPixelSize(R.dimen.timeline_timetext_padding), res.getDimensionPixelSize(R.dimen.timeline_timetext_width), topBarHeight + indicator + res.getDimensionPixelSize(R.dimen.timeline_timetext_text_size));

        // Bottom bar
        View bottomBar = getChildAt(4);
        bottomBar.layout(0, height - bottomBarHeight, r, height);
        // positionHighlight reads these values; before the first layout both are 0.
        scrollBottom = bottomBar.getBottom();
        scrollTop = bottomBar.getTop();
    }

    // Utility methods ---------------------------------------------------------------------------------------

    public String formatTime(double time) {
        return timeFormat.format(time);
    }

    /**
     * Translates the given scroll offset to the related time, in miliseconds
     * from UNIX epoch.
     */
    public double scrollOffsetToTime(float f) {
        // This is the inverse of timeToPixels, with older times at larger offsets. At 5 seconds
        // per pixel an offset of 720 px is 3,600,000 ms, one hour before scrollBase. The sign of
        // the offset is ignored, and a negative scrollBase counts as 0.
        return Math.max(0, scrollBase) - ((Math.abs(f) * 1000f) * secondsPerPixel);
    }

    /**
     * Find the next record based on the given record, or on the current time
     * if no record is given.
     */
    public Record findNextRecordAfter(Record record) {
        double time = getTime().getTimeInMillis();
        CopyOnWriteArrayList<Record> cached = new CopyOnWriteArrayList<>(getRecords().get(hourKey(time)));

        // Check the hour held by the scratch calendar for a record still running at this time

        List<Record> arr = sortedByStart(getRecords().get(hourKey(scratchCalendar.getTimeInMillis())));

        // scratchCalendar holds what the last findRecordAtTime call left, one hour before the time
        // it was given. This block therefore checks that earlier hour for a clip still running at
        // the current time.
        if (!arr.isEmpty()) {
            Record endRecord = arr.get(arr.size() - 1);

            if (!(endRecord.getEndTime() <= time)) {
                       cached.add(new Record(endRecord));
            }
        }

        cached = new CopyOnWriteArrayList<>(sortedByStart(cached));

        double start = time;
        double end = time;

        if (record != null) {
            start = record.getStartTime();
        }

        if (record != null) {
            end = record.getEndTime();
        }

        for (int i = 0; i < cached.size(); i++) {
            if (start >= cached.get(i).getStartTime() && end <= cached.get(i).getEndTime()) {
                if (i < cached.size() - 1) {
                    return cached.get(i + 1);
                } else {
                    // Nothing follows within the current hour
                    Calendar current = Calendar.getInstance();
                    current.setTimeInMillis((long) time);

                    // Within the current wall-clock hour there is no later hour to search.
                    if (isSameHour(current)) {
                        return null;
                    }

                    // If the record spans into another hour, continue from its end hour,
                    // otherwise search from the next hour.

                    Calendar start1 = Calendar.getInstance();
                    Calendar end1 = Calendar.getInstance();

                    start1.setTimeInMillis((long) start);
                    end1.setTimeInMillis((long) end);

                    if (start1.get(Calendar.HOUR_OF_DAY) != end1.get(Calendar.HOUR_OF_DAY)) {
                        current.set(Calendar.HOUR_OF_DAY, end1.get(Calendar.HOUR_OF_DAY));
                    } else {
                        current.add(Calendar.HOUR_OF_DAY, 1);
                    }

                    return findNextRecord(current);
                }
            }
        }

        return null;
    }

    /**
     * Finds a record for the given time value.
     * 
     * @param time The time (since the UNIX epoch) to find the record for.
     * @return The record at the given time, or null if there's no record.
     */
    public Record findRecordAt(double time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis((long) time);

        return findRecordAtHour(cal);
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public void setLive(boolean live) {
        this.live = live;
        controls.updateLiveState();
    }

    public void setParameters(CameraConfig parameters) {
        this.parameters = parameters;
    }

    public void setTime(Calendar time) {
        this.time = time;
    }

    /**
     * Find a record starting within 30 minutes after the current time,
     * searching hour by hour from the given hour.
     */
    public Record findRecordAtHour(Calendar calendar) {
        Calendar current = Calendar.getInstance();

        // Skip times that are too far in the future
        if (calendar.get(Calendar.YEAR) > current.get(Calendar.YEAR) || (calendar.get(Calendar.DAY_OF_YEAR) > current.get(Calendar.DAY_OF_YEAR) && calendar.get(Calendar.HOUR_OF_DAY) > current.get(Calendar.HOUR_OF_DAY) + 1)) {
            return null;
        }

        // Skip times beyond the timeline's current time
        if (calendar.get(Calendar.DAY_OF_YEAR) > getTime().get(Calendar.DAY_OF_YEAR) || calendar.get(Calendar.HOUR_OF_DAY) > getTime().get(Calendar.HOUR_OF_DAY) + 1) {
            return null;
        }

        // Check for null case
        if (getRecords() == null || getRecords().isEmpty()) {
            return null;
        }

        // Find a match based on the time
        CopyOnWriteArrayList<Record> submap = new CopyOnWriteArrayList<>(sortedByStart(getRecords().get(
                hourKey(calendar.getTimeInMillis()))));

        // An empty hour advances the caller's calendar by one hour in place and recurses. The walk
        // stops at an hour with records or when a date check above returns null.
        if (submap.isEmpty()) {
            // Try for another hour
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            return findRecordAtHour(calendar);
        } else {
            for (int i = 0; i < submap.size(); i++) {
                // 30 * 60 * 1000 = 1,800,000 ms. Only a record starting strictly after the
                // timeline time and strictly less than 30 minutes later matches.
                if (submap.get(i).getStartTime() > getTime().getTimeInMillis() && submap.get(i).getStartTime() < getTime().getTimeInMillis() + (30 * 60 * 1000)) {
                    Record record = submap.get(i);
                    // Clears only the local copy; records in the multimap are untouched.
                    submap.clear();
                    return record;
                }
            }

            submap.clear();
        }

        return null;
    }

    public String dayKey(double d) {
        // Uses the same conversion as hourKey, but exceptions are not caught here.
        return dayFormat.format(d);
    }

    private static List<Record> sortedByStart(Collection<Record> input) {
        List<Record> list = new ArrayList<>(input);
        Collections.sort(list, new Comparator<Record>() {
            @Override
            public int compare(Record a, Record b) {
                return Double.compare(a.getStartTime(), b.getStartTime());
            }
        });
        return list;
    }

    public String hourKey(double d) {
        String key = "";

        try {
            // DateFormat.format accepts a Number and uses its long value as epoch millis, so
            // fractions of a millisecond are dropped. Keys use the default time zone and an
            // unpadded 0 to 23 hour, and any formatting exception yields an empty key.
            synchronized (hourFormat) {
                key = hourFormat.format(d);
            }
        } catch (Exception e) {}

        return key;
    }

    public Record findRecordAtTime(double time) {
        scratchCalendar.setTimeInMillis((long) time);

        String key = hourKey(scratchCalendar.getTimeInMillis());
        CopyOnWriteArrayList<Record> current = new CopyOnWriteArrayList<>(getRecords().get(key));

        // Because records are keyed by start hour, a clip that began in the previous hour may
        // still be running at the given time, so that hour is read too. This leaves
        // scratchCalendar one hour before the given time, which findNextRecordAfter reads.
        scratchCalendar.add(Calendar.HOUR_OF_DAY, -1);

        // For during the hour of a clip ending in our given time range
        key = hourKey(scratchCalendar.getTimeInMillis());

        // Add the last record if necessary

        List<Record> hourRecords = sortedByStart(getRecords().get(key));

        if (!hourRecords.isEmpty()) {
            Record endRecord = hourRecords.get(hourRecords.size() - 1);

            if (!(endRecord.getEndTime() <= time)) {
                       current.add(new Record(endRecord));
            }
        }

        // Also add the first record of the previous hour
        if (!hourRecords.isEmpty()) {
            current.add(hourRecords.get(0));
        }

        long targetTime = Utils.removeMilliSeconds(time);

        for (Record record : current) {
            long startTime = Utils.removeMilliSeconds(record.getStartTime());
            long endTime = Utils.removeMilliSeconds(record.getEndTime());

            // Start is inclusive and end exclusive, so with back-to-back clips a time on the
            // boundary resolves to the clip that starts there.
            if (targetTime >= startTime && targetTime < endTime) {
                return record;
            }
        }

        return null;
    }

    /** Convert the specified time to a number of pixels to travel with. */
    public float timeToPixels(double time) {
        // Gives the pixels from scrollBase back to the given time, so one hour before scrollBase
        // is 720 px at 0.2 px per second. Times after scrollBase give negative values.
        return (float) (((Math.max(0, scrollBase) - time) / 1000.0) * pixelScale);
    }

    public void scrollToTime(double time, boolean smooth, boolean updateTimetext) {
        scrollToRecordTime(time, smooth, updateTimetext, false);
    }

    public void scrollToRecordTime(double time, boolean smooth, boolean updateTimetext, boolean shouldUpdateTimer) {
        // Ensure that we have a scroller instance before continuing
        if (getScroller() != null) {
            // Find the pixel offset we're at
            int delta1 = getScroller().computeVerticalScrollOffset();
            // 600,000 ms is ten minutes, the same 600 seconds that onLayout uses to place the time
            // bar below the top bar (pixelScale * 600). Aiming at time plus ten minutes puts the
            // given time under the time bar. At pixelScale 0.2 that shift is 120 px.
            int delta2 = Math.round(delta1 - timeToPixels(time + 600000.0));

            // The timer is not updated when the time text is set here
            getScroller().setShouldUpdateTimer(!updateTimetext);
            getScroller().setSkipLoad(shouldUpdateTimer);

            if (!smooth) {
                getScroller().scrollBy(0, -delta2);
            } else {
                getScroller().smoothScrollBy(0, -delta2);
            }

            if (updateTimetext) {
                // The stored time is updated after the scroll has been requested.
                getTime().setTimeInMillis((long) time);
                getTimetext().setText(formatTime(time));
            }
        }
    }

    public class LayoutManager extends LinearLayoutManager {
        public LayoutManager(Context context, int vertical, boolean reversed) {
            super(context, vertical, reversed);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                // An IndexOutOfBoundsException from the base layout is swallowed, and that layout
                // pass is abandoned instead of crashing.
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                // Layout failures from inconsistent adapter state are ignored
            }
        }
    }
}
