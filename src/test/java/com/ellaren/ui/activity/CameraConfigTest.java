/*
 * Turns off one camera's movement alerts through the config screen and checks the server's
 * notification flags. The server is started inside the test, and stopServer stops it afterwards.
 * Extras are wrapped with Parcels.
 */
package com.ellaren.ui.activity;

import static app.cameras.CameraTestHelper.logIn;
import static app.cameras.CameraTestHelper.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.global.R;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CameraConfigTest {
    private BackendServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void userTurnsOffTheMovementAlertsOfACamera() throws Exception {
        server = BackendServer.start();
        logIn(server, "ana@example.com");
        Map<String, Object> porta = server.addCamera("ana@example.com", "Porta", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraConfigActivity.class);
        intent.putExtra("camera_id", Parcels.wrap(porta.get("id")));
        intent.putExtra("camera_name", Parcels.wrap("Porta"));
        intent.putExtra("camera_owner", Parcels.wrap(true));
        CameraConfigActivity activity = Robolectric.buildActivity(CameraConfigActivity.class, intent).setup().get();

        RecyclerView rows = activity.findViewById(R.id.recycler_config);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        // Measuring and laying out the list by hand creates its child views, so getChildCount sees
        // the rows.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.text1);
            // Only the row titled with the movement-alert string is clicked.
            if (title.getText().toString().equals(activity.getString(R.string.push_movement))) rows.getChildAt(i).performClick();
        }
        activity.findViewById(R.id.save).performClick();

        Map<String, Object> alerts = (Map<String, Object>) porta.get("notifications");
        // Only the movement flag turns false. The camera's overall status must stay true.
        waitFor(() -> Boolean.FALSE.equals(alerts.get("movement")));
        assertEquals(Boolean.TRUE, alerts.get("status"));
    }
}
