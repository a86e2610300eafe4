package app.contract;

/**
 * Outcome of the app update check: onUpdateRequired for a required update, onUpdateAvailable for an
 * optional one, onNoUpdate when there is none (or the check failed).
 */
public interface LifecycleContract {
    void onUpdateRequired();

    void onUpdateAvailable();

    void onNoUpdate();
}
