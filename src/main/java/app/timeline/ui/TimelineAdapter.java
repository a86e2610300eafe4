/*
 * Binds one hour-tall row per hour item. onBindViewHolder works out which hour of records a row
 * shows, and drawBars paints those records into a screen-wide bitmap and asks addPreview to place
 * thumbnail previews. The per-bind state in isZoweeMode, scrollOffset and nextPreviewLeft is
 * overwritten by onBindViewHolder before it calls drawBars, so that order must hold. Heights come
 * from Timeline.pixelScale applied to seconds, so one hour spans itemHeight pixels. Taps on a
 * preview go to the PreviewClickListener.
 */
package app.timeline.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.global.R;
import com.alvobex.controller.CameraConfig;
import com.alvobex.timeline.Timeline;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import records.HourItem;
import records.ListItem;
import records.Record;
import records.RecordKind;

public class TimelineAdapter extends RecyclerView.Adapter<TimelineViewHolder> {

    /**
     * Hour rows, newest first when filled by TimelineRecyclerView.populateHours; setItems replaces
     * the reference, it does not copy.
     */
    private List<ListItem> items = new ArrayList<>();
    /**
     * Pixel height of one hour: pixelScale times 3600 seconds, so a pixelScale of 0.1 gives 360
     * px; used for both the row height and the bar bitmap height.
     */
    private int itemHeight;
    private Paint cameraOnPaint;
    private Timeline timeline;
    private Paint cameraOffPaint;

    private Paint eventPaint;
    private int screenWidth;
    private float previewHeight;
    private int eventBarTotalWidth;
    private int eventBarLeft;
    /**
     * Pixel position of the bound row's hour; set on each bind and read by addPreview to turn
     * record positions into offsets inside the row.
     */
    private float scrollOffset;
    /**
     * Vertical room one preview needs: its height plus padding on both sides.
     */
    private float previewSpace;
    /**
     * Limit that each further record's end position must stay half a previewSpace under. It starts
     * at the previous hour's pixel position on every bind and moves with each placed preview.
     */
    private float nextPreviewLeft;
    private SimpleDateFormat hourFormat;
    private Calendar calendar;
    /**
     * Recomputed on each hour bind from the camera brand; when true, drawBars skips the camera-on
     * bars but still places previews.
     */
    private boolean isZoweeMode;
    private PreviewClickListener listener;

    public TimelineAdapter(Timeline timeline, PreviewClickListener listener) {
        this.itemHeight = Math.round(Timeline.pixelScale * 3600);
        hourFormat = new SimpleDateFormat("h a", Locale.US);
        cameraOnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cameraOffPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        eventPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        calendar = Calendar.getInstance();
        this.timeline = timeline;
        screenWidth = timeline.getResources().getDisplayMetrics().widthPixels;
        cameraOnPaint.setColor(timeline.getResources().getColor(R.color.timeline_camera_on_bar_color_rgb));
        cameraOffPaint.setColor(timeline.getResources().getColor(R.color.timeline_camera_off_bar_color_rgb));
        cameraOffPaint.setStyle(Paint.Style.FILL);
        eventPaint.setColor(timeline.getResources().getColor(R.color.timeline_events_bar_color_rgb));
        previewHeight = timeline.getResources().getDimension(R.dimen.timeline_preview_height);
        // Full event bar width is the bar plus its padding on both sides.
        eventBarTotalWidth = timeline.getResources().getDimensionPixelSize(R.dimen.timeline_event_bar_padding) * 2 + timeline.getResources().getDimensionPixelSize(R.dimen.timeline_event_bar_width);
        eventBarLeft = timeline.getResources().getDimensionPixelSize(R.dimen.timeline_event_bar_left_margin);
        previewSpace = previewHeight + timeline.getResources().getDimension(R.dimen.timeline_preview_padding) * 2;
        this.listener = listener;
    }

    /**
     * Clears old previews and background first, so a recycled holder shows nothing of another hour
     * even when there are no records. lastEvent, a record spilling in from the earlier hour, is
     * handled before the hour's own records, so it claims preview space first.
     */
    private void drawBars(List<Record> timetuples, Record lastEvent, TimelineViewHolder vh) {

        vh.clearPreviews();
        vh.clearBackground();

        if (timetuples == null || timetuples.isEmpty()) {
            return;
        }

        // Any exception while drawing is swallowed; previews added before it stay, and the
        // background stays cleared because setBackgroundBitmap is not reached.
        try {

            // RGB_565 has no alpha, so the camera-off fill covers the whole row.
            Bitmap bitmap = Bitmap.createBitmap(screenWidth, itemHeight, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);

            canvas.drawPaint(cameraOffPaint);
            if (lastEvent != null) {
                if (!isZoweeMode) {
                    canvas.drawRect(0, lastEvent.getTop(), screenWidth, lastEvent.getBottom(), cameraOnPaint);
                }
                addPreview(lastEvent, vh);
            }

            for (Record event : timetuples) {

                if (!isZoweeMode) {
                    canvas.drawRect(0, event.getTop(), screenWidth, event.getBottom(), cameraOnPaint);
                }

                addPreview(event, vh);
            }

            // The event bar is drawn last, so it sits over every camera-on bar.
            canvas.drawRect(eventBarLeft, 0, eventBarLeft + eventBarTotalWidth, itemHeight, eventPaint);

            vh.setBackgroundBitmap(bitmap);

        } catch (Exception e) {
        }
    }

    /**
     * Returns the first thumbnail, or null when the list is null or empty, in which case
     * addPreview places nothing.
     */
    private RecordKind getFirstRecord(Record event) {

        RecordKind firstRecord;
        if (event.getThumbnails() != null && !event.getThumbnails().isEmpty()) {
            firstRecord = event.getThumbnails().get(0);
        } else {
            firstRecord = null;
        }

        return firstRecord;
    }

    /**
     * Places a preview only if the record's end position is at most nextPreviewLeft minus half a
     * previewSpace, and nextPreviewLeft minus a full previewSpace still exceeds scrollOffset. With
     * nextPreviewLeft 1000 and previewSpace 100, an end at 960 is skipped. An end at 940 is
     * placed, and with previewHeight 80 it moves nextPreviewLeft to 900.
     */
    private void addPreview(Record event, TimelineViewHolder vh) {

        float position = timeline.timeToPixels(event.getEndTime());

        if (position <= (nextPreviewLeft - previewSpace / 2)) {

            if (nextPreviewLeft - previewSpace > scrollOffset) {

                RecordKind firstRecord = getFirstRecord(event);
                if (firstRecord == null) {
                    return;
                }

                // Top margin inside the row is the distance from the row's hour pixel to the end
                // position. Added to it is the span from the thumbnail's start to the record's
                // end, taken from ms to seconds and then to pixels. Half a preview is subtracted
                // so the image centres on that point.
                View preview = vh.addPreview((int) (Math.abs(scrollOffset - position) + (event.getEndTime() - firstRecord.getStartTime()) / 1000.0 * Timeline.pixelScale - previewHeight / 2), firstRecord.getUrl(), timeline.getParameters().getZoomHelper());
                if (listener != null) {
                    preview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The drawable is read at click time, so it is whatever the image
                            // loader has put into the preview by then, or null.
                            Drawable drawable = null;
                            if (preview != null && preview instanceof ImageView) {
                                drawable = ((ImageView) preview).getDrawable();
                            }
                            listener.onPreviewClick(event, firstRecord, drawable);
                        }
                    });
                }

                // Later records must end at least half a previewSpace short of this value, which
                // keeps previews from overlapping.
                nextPreviewLeft = position - previewHeight / 2;
            }
        }
    }

    @Override
    public void onBindViewHolder(TimelineViewHolder viewHolder, int position) {

        ListItem listItem = items.get(position);

        // Only HourItem rows are drawn; any other item leaves the holder as it was.
        if (listItem instanceof HourItem) {

            CameraConfig parameters = timeline.getParameters();
            isZoweeMode = parameters != null && parameters.getBrand() == CameraConfig.CameraBrand.ZOWEE;

            HourItem hourItem = (HourItem) listItem;

            // The "h a" pattern in the US locale gives labels like "3 PM".
            viewHolder.setHourText(hourFormat.format(hourItem.getTime()));

            // The row labelled with hour H draws the records of the hour before it. previousHour
            // is H minus one hour, scrollOffset is H's pixel position, and preview placement
            // starts from previousHour's pixel position.
            calendar.setTimeInMillis((long) hourItem.getTime());
            calendar.add(Calendar.HOUR, -1);
            long previousHour = calendar.getTimeInMillis();
            scrollOffset = timeline.timeToPixels(hourItem.getTime());
            nextPreviewLeft = (float) timeline.timeToPixels(previousHour);
            // Copies the record lists for H-1 into timetuples and for H-2 into previousTimetuples;
            // calendar is moved back before each hourKey call, so the order of these steps
            // matters.
            List<Record> timetuples = new ArrayList<>(timeline.getRecords().get(timeline.hourKey(calendar.getTimeInMillis())));
            calendar.add(Calendar.HOUR, -1);
            List<Record> previousTimetuples = new ArrayList<>(timeline.getRecords().get(timeline.hourKey(calendar.getTimeInMillis())));

            Record lastEvent = null;
            // Only the last record of H-2 can spill into the drawn hour, and only if it ends after
            // previousHour. offsetBy and setHeight then act on a new Record built from it rather
            // than on the instance in the list.
            if (!previousTimetuples.isEmpty()) {
                lastEvent = previousTimetuples.get(previousTimetuples.size() - 1);
                if (lastEvent.getEndTime() > previousHour) {
                    lastEvent = new Record(lastEvent);
                } else {
                    lastEvent = null;
                }
            }

            if (lastEvent != null) {
                // For a record ending 30 minutes before H with pixelScale 0.1, this is 1800 s ×
                // 0.1 = 180, passed to offsetBy; the record is then stretched to a full row.
                int top = (int) (((hourItem.getTime() - lastEvent.getEndTime()) / 1000D) * Timeline.pixelScale);
                lastEvent.offsetBy(top);
                lastEvent.setHeight(itemHeight);
            }

            drawBars(timetuples, lastEvent, viewHolder);
        }
    }

    @Override
    public TimelineViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Row height is forced to itemHeight, so each row spans exactly one hour and matches the
        // bitmap drawBars paints.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.timeline_scroller_item, viewGroup, false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = itemHeight;
        view.setLayoutParams(layoutParams);
        return new TimelineViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<ListItem> items) {
        this.items = items;
    }

    public List<ListItem> getItems() {
        return items;
    }

    /**
     * Treats the first item as an HourItem and returns its time; returns 0 for an empty list.
     */
    public double getFirstItemTime() {
        if (getItems().size() > 0) {
            return ((HourItem) (getItems().get(0))).getTime();
        }
        return 0D;
    }

    /**
     * Scans from the start, matching year, day of year and hour of day in the default time zone.
     * It returns the index one before the first match, so a match at index 0 also yields -1, the
     * same as no match.
     */
    public int findHourPosition(long time) {

        Calendar timeCal = Calendar.getInstance();
        Calendar searchCal = Calendar.getInstance();
        searchCal.setTimeInMillis(time);

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof HourItem) {
                timeCal.setTimeInMillis((long) ((HourItem) items.get(i)).getTime());
                if (timeCal.get(Calendar.DAY_OF_YEAR) == searchCal.get(Calendar.DAY_OF_YEAR) &&
                        timeCal.get(Calendar.YEAR) == searchCal.get(Calendar.YEAR) &&
                        timeCal.get(Calendar.HOUR_OF_DAY) == searchCal.get(Calendar.HOUR_OF_DAY)) {
                    return i - 1;
                }
            }
        }

        return -1;
    }

    /**
     * Static accessor for the listener field.
     */
    static PreviewClickListener getListener(TimelineAdapter timelineAdapter) {
        return timelineAdapter.listener;
    }
}
