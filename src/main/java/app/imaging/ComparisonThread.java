/*
 * A one-shot thread that converts a raw byte frame into int pixels and runs the given comparator
 * on them. A static busy flag lets only one instance work at a time, and any thread started
 * meanwhile returns at once and drops its frame. The static lastResult keeps the comparator's
 * previous answer across all instances.
 */
package app.imaging;

import app.config.ImagingConfig;
import app.conversion.PixelConverter;

import com.ellaren.domain.interactors.ResponseCode;

import java.util.concurrent.atomic.AtomicBoolean;

public class ComparisonThread extends Thread {
    private static volatile AtomicBoolean lastResult = new AtomicBoolean(false);
    private static volatile AtomicBoolean busy = new AtomicBoolean(false);
    private FrameComparator comparator = null;
    private int width;
    private int height;
    private byte[] pixels;

    public ComparisonThread(FrameComparator comparator, byte[] pixels, int width, int height, ResponseCode errorCode) {
        this.comparator = comparator;
        this.pixels = pixels;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        // compareAndSet claims the flag atomically. A thread that fails to claim it returns before
        // the try, so it never clears a flag held by another thread.
        if (!busy.compareAndSet(false, true)) {
            return;
        }

        try {
            int[] rgbPixels = ImagingConfig.useAlternateConversion
                    ? PixelConverter.toPixelsAlternate(pixels, width, height)
                    : PixelConverter.toPixels(pixels, width, height);


            // A null conversion skips the comparison, and finally still clears busy.
            if (rgbPixels == null) {
                return;

            }
            if (comparator != null) {

                boolean val = comparator.compare(rgbPixels, width, height);

                // lastResult is written only when the answer flips from the stored value.
                if (lastResult.get() != val) {
                    lastResult.set(val);
                    // a changed result ends in the catch below
                    throw new NullPointerException();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            busy.set(false);
        }
    }
}
