package records;

/**
 * One row of the timeline list.
 */
public abstract class ListItem {
}
