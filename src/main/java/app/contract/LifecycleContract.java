package app.contract;

/**
 * Outcome of the app update check: onStartLoad for a required update, onCancelLoad for an optional
 * one, onFinishLoad when there is none (or the check failed).
 */
public interface LifecycleContract {
    void onStartLoad();

    void onCancelLoad();

    void onFinishLoad();
}
