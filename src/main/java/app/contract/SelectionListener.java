package app.contract;

/**
 * Actions on a recording row, by position: onSelect from its delete button, onDeselect from a tap
 * on the card.
 */
public interface SelectionListener {
    void onSelect(int position);

    void onDeselect(int position);
}
