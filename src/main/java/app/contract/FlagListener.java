package app.contract;

/**
 * Result of a yes/no check, such as the chat sign-in.
 */
public interface FlagListener {
    void onFlagChanged(boolean value);
}
