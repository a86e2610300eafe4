/*
 * Detects motion by comparing each frame with the previous one in 10 by 10 blocks of averaged
 * pixels with a threshold of 10. It paints red outlines onto the caller's array around the blocks
 * that changed. All state is static and shared by every instance. The first call stores the frame,
 * builds the reference grid and returns false. Each later call of the same size compares against
 * that grid and then makes the current frame the new reference.
 */
package app.imaging;

import java.util.Objects;

public class MotionDetector implements FrameComparator {

    private static int[] previousFrame;
    private static int previousHeight;
    private static int previousWidth;
    private static PixelGrid grid;

    protected static boolean compareFrames(
            int[] pixels,
            int width,
            int height
    ) {
        Objects.requireNonNull(pixels);
        int[] cloned = previousFrame;

        if (cloned == null) {
            return false;
        } else if (pixels.length != cloned.length) {
            return true;
        } else if (previousWidth != width || previousHeight != height) {
            return true;
        } else {

            // On the first call previousFrame is a copy of the current frame, so this builds the
            // reference grid and reports no change.
            if (grid == null) {
                grid = new PixelGrid(cloned, previousWidth, previousHeight);
                return false;
            }

            PixelGrid current = new PixelGrid(pixels, width, height);

            boolean hasChanged;
            BlockDiffGrid compare;

            // current is gridA and the reference is gridB, with 10 blocks per axis, threshold 10
            // and logMode 2.
            compare = new BlockDiffGrid(current, grid, 10, 10, 10, 2);
            hasChanged = compare.hasChanged();

            if (hasChanged) {
                compare.markChanges(pixels);
            }

            grid = current;
            return hasChanged;
        }
    }

    @Override
    public boolean compare(
            int[] pixels,
            int width,
            int height
    ) {
        // The copy is taken before compareFrames can mark pixels red. PixelGrid also copies its
        // input, so the reference grid holds unmarked values.
        int[] cloned = pixels.clone();

        if (previousFrame == null) {
            previousFrame = cloned;
            previousWidth = width;
            previousHeight = height;
        }

        boolean changed = compareFrames(pixels, width, height);

        previousFrame = cloned;
        previousWidth = width;
        previousHeight = height;

        return changed;
    }
}
