package app.contract;

/**
 * A tap on a settings menu entry, by the entry's id.
 */
public interface QuantityListener {
    void onItemClick(int id);
}
