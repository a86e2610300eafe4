/*
 * Tests the camera deletion screen: the user picks reasons step by step, and the screen then
 * deletes the camera on the server. choose() finds the list shown in the current step, lays it out
 * and taps the row with the given text, failing if there is none. One test covers a reason that
 * needs typed detail. The other covers a camera whose stream name ties it to a registered device
 * that must lose its owner.
 */
package com.ellaren.ui.activity;

import static app.cameras.CameraTestHelper.find;
import static app.cameras.CameraTestHelper.logIn;
import static app.cameras.CameraTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.domain.model.Camera2;
import com.ellaren.global.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CameraDeleteTest {
    private BackendServer server;
    private DeleteCameraReasonActivity activity;

    @After
    public void stopServer() {
        server.stop();
    }

    /** Taps the reason row whose text is the given string, in the step on show. */
    private void choose(int reasonText) throws Exception {
        // The list for a step may appear after the previous tap, so it is searched for again each
        // time.
        waitFor(() -> find(activity.findViewById(R.id.frame_delete), RecyclerView.class) != null);
        RecyclerView list = find(activity.findViewById(R.id.frame_delete), RecyclerView.class);
        // Manual measure and layout create the rows, so their texts can be compared.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.TextView text = list.getChildAt(i).findViewById(R.id.txt_item_list);
            if (text.getText().toString().equals(activity.getString(reasonText))) {
                text.performClick();
                return;
            }
        }
        // Fails with the wanted text when no row matches.
        throw new AssertionError("no reason row " + activity.getString(reasonText));
    }

    @Test
    public void ownerDeletesACameraGivingAReasonAndItsDetail() throws Exception {
        server = BackendServer.start();
        logIn(server, "ana@example.com");
        Map<String, Object> porta = server.addCamera("ana@example.com", "Porta", "ZOWEE");
        Camera2 camera = new Camera2();
        camera.setRemoteId((Integer) porta.get("id"));
        camera.setTitle("Porta");
        camera.setFactory("ZOWEE");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeleteCameraReasonActivity.class);
        intent.putExtra("camera_device", camera);
        activity = Robolectric.buildActivity(DeleteCameraReasonActivity.class, intent).setup().get();

        choose(R.string.CAMERA_DELETION_REASON_1);
        // Runs pending main-thread work so the next step's list replaces the first.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        choose(R.string.CAMERA_DELETION_REASON_0);
        waitFor(() -> find(activity.findViewById(R.id.frame_delete), EditText.class) != null);
        EditText detail = find(activity.findViewById(R.id.frame_delete), EditText.class);
        // This reason needs the user's words: OK only asks for them.
        activity.findViewById(R.id.btn_ok).performClick();
        // Pressing OK with an empty detail sets a field error and does not delete the camera.
        assertEquals(activity.getString(R.string.delete_reason_required), detail.getError().toString());
        // Advances the main looper by 10 ms so work posted after the refused OK runs before the
        // retry.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        detail.setText("It fell off the wall");
        activity.findViewById(R.id.btn_ok).performClick();

        waitFor(() -> activity.isFinishing());
        // The screen closes with RESULT_OK once the server has deleted the camera.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(server.cameras.isEmpty());
        assertEquals(7, ((Number) server.deletions.get(0).get("reasonId")).intValue());
        assertEquals("It fell off the wall", server.deletions.get(0).get("description"));
    }

    @Test
    public void anEzCameraIsAlsoDeletedFromTheEzCloud() throws Exception {
        server = BackendServer.start();
        String token = logIn(server, "ana@example.com").getToken();
        // Copied into a HashMap because Map.of is immutable and rejects nulls. The server can then
        // clear "owner", and assertNull can see it.
        Map<String, Object> device = new HashMap<>(Map.of("validateCode", "ABCDEF", "online", true, "owner", token));
        server.ezDevices.put("C12345678", device);
        Map<String, Object> entrada = server.addCamera("ana@example.com", "Entrada", "INTELBRAS_IC3");
        Camera2 camera = new Camera2();
        camera.setRemoteId((Integer) entrada.get("id"));
        camera.setFactory("INTELBRAS_IC3");
        // The stream name holds the same C12345678 and ABCDEF as the device entry. The test relies
        // on this to tie the camera to that device.
        camera.setStreamName("S12345678_C12345678_ABCDEF_X");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeleteCameraReasonActivity.class);
        intent.putExtra("camera_device", camera);
        activity = Robolectric.buildActivity(DeleteCameraReasonActivity.class, intent).setup().get();

        choose(R.string.CAMERA_DELETION_REASON_8);
        activity.findViewById(R.id.btn_ok).performClick();

        waitFor(() -> activity.isFinishing());
        assertTrue(server.cameras.isEmpty());
        // Deleting the camera also clears the device's owner.
        assertNull(device.get("owner"));
    }
}
