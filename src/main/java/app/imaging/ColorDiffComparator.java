/*
 * Compares each frame with the one passed on the previous call, looking only at the lowest byte of
 * each pixel. The first call stores a copy of the frame and returns false. Later calls count the
 * pixels whose low byte differs by 50 or more and paint those pixels red in the caller's array. A
 * call reports a change when more than 10000 pixels differ, or when the length or size differs
 * from the previous frame. The previous frame lives in static fields, so every instance shares it.
 */
package app.imaging;

import java.util.Objects;

public class ColorDiffComparator implements FrameComparator {
    private static int[] previousPixels;
    private static int previousHeight;
    private static int previousWidth;

    protected static boolean compareColors(
            int[] pixels,
            int width,
            int height
    ) {
        int pos;
        int[] cpy;

        Objects.requireNonNull(pixels);
        if ((cpy = previousPixels) == null) {
            return false;
        } else if (pixels.length != cpy.length) {
            return true;
        } else if (previousWidth != width || previousHeight != height) {
            return true;
        } else {
            boolean changed;
            int cont = 0;
            int pC;
            int pP;

            for (int j = 0; j < height; j++) {
                for (int i = 0; i < width; i++) {
                    pos = (j * width) + i;

                    // The mask keeps the lowest byte of each ARGB pixel, the blue channel, which
                    // lies in 0 to 255.
                    pC = pixels[pos] & 0xFF;
                    pP = cpy[pos] & 0XFF;

                    pC = pC < 0 ? 0 : pC;
                    pC = pC > 255 ? 255 : pC;
                    pP = pP < 0 ? 0 : pP;
                    pP = pP > 255 ? 255 : pP;

                    if (Math.abs(pC - pP) >= 50) {
                        cont++;

                        pixels[pos] = 0xFFFF0000;
                    }
                }
            }

            // For example, 10001 differing pixels return true, while exactly 10000 return false.
            if (cont > 10000) {
                changed = true;
            } else {
                changed = false;
            }
            return changed;
        }
    }

    @Override
    public boolean compare(
            int[] data,
            int width,
            int height
    ) {
        // The clone is taken before compareColors paints the caller's array red, so the stored
        // previous frame keeps the unmarked values.
        int[] cloned = Objects.requireNonNull(data).clone();

        if (previousPixels == null) {
            previousPixels = cloned;
            previousWidth = width;
            previousHeight = height;
            return false;
        }

        boolean changed = compareColors(
                data,
                width,
                height
        );

        previousPixels = cloned;
        previousWidth = width;
        previousHeight = height;

        return changed;
    }
}
