package app.contract;

/**
 * Progress of a device connection: onStart when it begins, onToggle with the result, onStop when it
 * ends without one.
 */
public interface ActionListener {
    void onStart();

    void onToggle(boolean on);

    void onStop();
}
