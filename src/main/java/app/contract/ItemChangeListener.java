package app.contract;

/**
 * Actions on a list row: onItemClick for a tap, onItemLongClick for a long press, each with the
 * row's item and position.
 */
public interface ItemChangeListener {
    void onItemClick(Object item, int position);

    void onItemLongClick(Object item, int position);
}
