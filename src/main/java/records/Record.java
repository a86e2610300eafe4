package records;

import java.util.ArrayList;
import java.util.List;

/**
 * One recording of a camera: its start and end (epoch milliseconds), its video URL and its preview
 * images, plus the top and bottom of its bar inside a timeline hour row, in pixels.
 */
public class Record {
    private final double startTime;
    private final double endTime;
    private final String videoUrl;
    private final List<RecordKind> thumbnails;
    private int top;
    private int bottom;

    public Record(double startTime, double endTime, String videoUrl, List<RecordKind> thumbnails) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.videoUrl = videoUrl;
        this.thumbnails = thumbnails != null ? thumbnails : new ArrayList<RecordKind>();
    }

    public Record(Record record) {
        this(record.startTime, record.endTime, record.videoUrl, record.thumbnails);
        this.top = record.top;
        this.bottom = record.bottom;
    }

    public double getStartTime() {
        return startTime;
    }

    public double getEndTime() {
        return endTime;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public List<RecordKind> getThumbnails() {
        return thumbnails;
    }

    public int getTop() {
        return top;
    }

    public int getBottom() {
        return bottom;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    /** Moves the bar's top edge down by offset pixels. */
    public void offsetBy(int offset) {
        this.top += offset;
    }

    /** Makes the bar height pixels tall from its top edge. */
    public void setHeight(int height) {
        this.bottom = this.top + height;
    }

    /** Records are equal when they cover the same time with the same video. */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Record)) {
            return false;
        }
        Record record = (Record) other;
        return startTime == record.startTime && endTime == record.endTime
                && (videoUrl == null ? record.videoUrl == null : videoUrl.equals(record.videoUrl));
    }

    @Override
    public int hashCode() {
        return Double.valueOf(startTime).hashCode() * 31 + Double.valueOf(endTime).hashCode();
    }
}
