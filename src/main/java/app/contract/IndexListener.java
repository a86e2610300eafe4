package app.contract;

/**
 * Actions on a chat message row, by position: a tap asks to resend, a long press asks who received it.
 */
public interface IndexListener {
    void onRetryRequested(int position);

    void onReceiversRequested(int position);
}
