package app.conversion;

/**
 * Turns a decoded YUV 4:2:0 frame (the luma plane of width x height bytes first, then the chroma)
 * into one int per pixel for the frame comparators. A frame too short for its size gives null.
 */
public final class PixelConverter {

    private PixelConverter() {
    }

    /** The luma of each pixel, 0..255. */
    public static int[] toPixels(byte[] frame, int width, int height) {
        int size = width * height;
        if (frame == null || size <= 0 || frame.length < size) {
            return null;
        }
        int[] pixels = new int[size];
        for (int i = 0; i < size; i++) {
            pixels[i] = frame[i] & 0xFF;
        }
        return pixels;
    }

    /** Each pixel as an opaque ARGB colour, read from an NV21 frame (interleaved V and U after the luma). */
    public static int[] toPixelsAlternate(byte[] frame, int width, int height) {
        int size = width * height;
        if (frame == null || size <= 0 || frame.length < size + 2 * ((width + 1) / 2) * ((height + 1) / 2)) {
            return null;
        }
        int[] pixels = new int[size];
        int chromaStride = 2 * ((width + 1) / 2);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = size + (y / 2) * chromaStride + (x / 2) * 2;
                int l = (frame[y * width + x] & 0xFF) - 16;
                int v = (frame[c] & 0xFF) - 128;
                int u = (frame[c + 1] & 0xFF) - 128;
                int r = clamp((298 * l + 409 * v + 128) >> 8);
                int g = clamp((298 * l - 100 * u - 208 * v + 128) >> 8);
                int b = clamp((298 * l + 516 * u + 128) >> 8);
                pixels[y * width + x] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        return pixels;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
