package records;

/**
 * The timeline row of one whole hour, by its time in epoch milliseconds.
 */
public class HourItem extends ListItem {
    private final long time;

    public HourItem(long time) {
        this.time = time;
    }

    public double getTime() {
        return time;
    }
}
