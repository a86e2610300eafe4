package app.contract;

/**
 * Actions on a recording row, by position: onDeleteClick from its delete button, onItemClick from a
 * tap on the card.
 */
public interface SelectionListener {
    void onDeleteClick(int position);

    void onItemClick(int position);
}
