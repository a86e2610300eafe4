/*
 * Callbacks for start, pause, resume, stop, destroy and focus changes.
 */
package app.callback;

public interface LifecycleCallback {
    void onStart();
    void onPause();
    void onResume();
    void onStop();
    void onDestroy();

    void onFocusChanged(boolean hasFocus);
}
