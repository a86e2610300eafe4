/*
 * Feeds MotionDetector 100x100 frames of value 100, then one whose bottom-right 10x10 block is
 * 200. Only the changed frame reports motion. The block's corners are painted opaque red in place,
 * while its inside and everything outside keep their values.
 */
package app.imaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class MotionDetectorTest {

    @Test
    public void changedBlockIsReportedAndOutlined() {
        int w = 100, h = 100;
        int[] still = new int[w * h];
        Arrays.fill(still, 100);
        MotionDetector detector = new MotionDetector();

        // Neither the first frame nor an identical second one counts as motion.
        assertFalse(detector.compare(still.clone(), w, h));
        assertFalse(detector.compare(still.clone(), w, h));

        // Something moves into the bottom-right 10x10 block.
        int[] moved = still.clone();
        for (int y = 90; y < 100; y++) {
            for (int x = 90; x < 100; x++) {
                moved[y * w + x] = 200;
            }
        }
        assertTrue(detector.compare(moved, w, h));
        assertEquals(0xFFFF0000, moved[90 * w + 90]);
        assertEquals(0xFFFF0000, moved[99 * w + 99]);
        assertEquals(200, moved[95 * w + 95]);
        assertEquals(100, moved[0]);
        // Pixel (89,89) touches the block diagonally but stays 100.
        assertEquals(100, moved[89 * w + 89]);
    }
}
