package app.contract;

/**
 * Actions on a list row: onItemRemoved for a tap, onItemInserted for a long press, each with the
 * row's item and position.
 */
public interface ItemChangeListener {
    void onItemRemoved(Object item, int position);

    void onItemInserted(Object item, int position);
}
