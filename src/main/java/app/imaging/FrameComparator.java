/*
 * Decides whether a frame of int pixels of the given width and height has changed.
 */
package app.imaging;

public interface FrameComparator {
    boolean compare(int[] frame, int width, int height);
}
