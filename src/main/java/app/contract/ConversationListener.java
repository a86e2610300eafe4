package app.contract;

/**
 * A tap on a chat group row, by position.
 */
public interface ConversationListener {
    void onItemClick(int position);
}
