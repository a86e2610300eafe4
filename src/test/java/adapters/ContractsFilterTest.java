/*
 * Checks the MosaicAdapter search with two groups, "Câmeras da Sala" and "Garagem". The query
 * "CAMERA" must keep only the first, so matching has to ignore both case and the accent on "â".
 * Because the result arrives asynchronously, the test polls for it.
 */
package adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ellaren.domain.model.CameraGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The list search matches titles regardless of accents and case. */
@RunWith(RobolectricTestRunner.class)
public class ContractsFilterTest {

    @Test
    public void searchIgnoresAccentsAndCase() throws InterruptedException {
        CameraGroup living = new CameraGroup();
        living.setTitle("Câmeras da Sala");
        CameraGroup garage = new CameraGroup();
        garage.setTitle("Garagem");
        MosaicAdapter adapter = new MosaicAdapter(new ArrayList<>(Arrays.asList(living, garage)), null);

        adapter.getFilter().filter("CAMERA");
        // The filter runs on a worker thread and publishes on the main looper.
        for (int i = 0; i < 200 && adapter.getItemCount() != 1; i++) {
            // Each pass sleeps 10 ms for the worker, then runs queued main-looper tasks, for up to
            // about 2 s in all.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Reached after the loop either way, so a timeout shows up here as a wrong count.
        assertEquals(1, adapter.getItemCount());
        assertSame(living, adapter.getItemAt(0));
    }
}
