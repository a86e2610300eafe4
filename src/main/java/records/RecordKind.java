package records;

/**
 * One preview image of a recording: its URL and the time it shows, in epoch milliseconds.
 */
public class RecordKind {
    private final String url;
    private final double startTime;

    public RecordKind(String url, double startTime) {
        this.url = url;
        this.startTime = startTime;
    }

    public String getUrl() {
        return url;
    }

    public double getStartTime() {
        return startTime;
    }
}
