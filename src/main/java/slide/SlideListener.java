/*
 * Callbacks for slide progress and for slide start, close and open.
 */
package slide;

public interface SlideListener {
    void onProgress(float progress);

    void onStart();

    void onClosed();

    void onOpened();
}
