/*
 * Holds its own copy of a row-major pixel array together with its width and height, and computes
 * the integer mean of all its values at construction. getPixels returns that copy directly, so
 * writing to the result changes this grid.
 */
package app.imaging;

import java.util.Objects;

public class PixelGrid {
    private int[] pixels = null;
    private int width;
    private int height;
    private int mean;

    public PixelGrid(int[] pixels, int width, int height) {
        this.pixels = Objects.requireNonNull(pixels).clone();
        this.width = width;
        this.height = height;

        mean = 0;
        int offset = 0;

        for (int y = 0; y < this.height; y++) {
            for (int x = 0; x < this.width; x++) {
                mean += pixels[offset];
                offset++;
            }
        }
        // A width or height of 0 makes this division throw ArithmeticException.
        mean = mean / (this.width * this.height);
    }

    public int getHeight() {
        return height;
    }

    public int[] getPixels() {
        return pixels;
    }

    public int getWidth() {
        return width;
    }

    /**
     * For a 2 by 1 grid holding 5 and 7, this gives "h=1 w=2" followed by the line "|5|7|".
     */
    public String toString() {
        StringBuilder logstr = new StringBuilder();

        logstr.append("h=" + this.height + " w=" + this.width + "\n");
        int offset = 0;

        for (int y = 0; y < this.height; y++) {
            logstr.append('|');
            for (int x = 0; x < this.width; x++) {
                logstr.append(pixels[offset]);
                logstr.append('|');
                offset++;
            }
            logstr.append("\n");
        }
        return logstr.toString();
    }
}
