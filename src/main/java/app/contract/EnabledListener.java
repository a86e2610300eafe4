package app.contract;

/**
 * Reports a change of a registration's enabled state.
 */
public interface EnabledListener {
    void onEnabledChanged(boolean enabled);
}
