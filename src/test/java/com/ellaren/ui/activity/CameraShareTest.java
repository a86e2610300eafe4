/*
 * Checks the camera sharing screen against a backend whose camera starts with one share, to bia.
 * openSharing logs in, stores the white-label, opens the screen for that camera and waits for its
 * single row. Each test then drives the add-share dialog through invite and polls both the
 * server's share list and the adapter before asserting. The cases are adding and removing shares
 * and turning on chat, an address that is contained in an existing one, and the messages shown for
 * a malformed address, the owner's own address and an account on another white-label.
 */
package com.ellaren.ui.activity;

import static app.cameras.CameraTestHelper.find;
import static app.cameras.CameraTestHelper.logIn;
import static app.cameras.CameraTestHelper.row;
import static app.cameras.CameraTestHelper.storeWhitelabel;
import static app.cameras.CameraTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.global.R;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CameraShareTest {
    private BackendServer server;
    /**
     * The server's map for the camera, which tests read directly ("shares", "chat") to see what
     * the screen actually sent.
     */
    private Map<String, Object> camera;
    private SharedCameraActivity activity;

    @Before
    public void openSharing() throws Exception {
        server = BackendServer.start();
        logIn(server, "ana@example.com");
        storeWhitelabel(server);
        camera = server.addCamera("ana@example.com", "Porta", "");
        // A share exists before the screen opens, so every test starts from one row.
        server.share(camera, "bia@example.com");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharedCameraActivity.class);
        // The id is passed as an int extra under "id_camera", the key the screen is given here to
        // find the camera.
        intent.putExtra("id_camera", (Integer) camera.get("id"));
        activity = Robolectric.buildActivity(SharedCameraActivity.class, intent).setup().get();
        waitFor(() -> rows().getAdapter().getItemCount() == 1);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private RecyclerView rows() {
        return activity.findViewById(R.id.recycler_view_shared);
    }

    private List<Map<String, Object>> shares() {
        // Read on every call so that waits see the list as the server currently holds it.
        return (List<Map<String, Object>>) camera.get("shares");
    }

    private void invite(String email) {
        activity.findViewById(R.id.fab_shared_camera).performClick();
        // Idling the main looper lets the FAB's dialog be shown, so getLatestDialog returns it and
        // not an older one.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(email);
        // Nothing waits here; each caller polls for the outcome it expects.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void ownerSeesInvitesRemovesAndAllowsChat() throws Exception {
        invite("carla@example.com");
        // Both the server's list and the adapter must reach two, so the row count is known to
        // reflect the server.
        waitFor(() -> shares().size() == 2 && rows().getAdapter().getItemCount() == 2);

        // Row 0 is the earlier share to bia, so deleting it and confirming should leave only
        // carla.
        row(rows(), 0).findViewById(R.id.btn_trash).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shares().size() == 1 && rows().getAdapter().getItemCount() == 1);
        assertEquals("carla@example.com", shares().get(0).get("email"));

        // The white-label has chat, so its row shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_enable_chat).getVisibility());
        SwitchCompat chat = activity.findViewById(R.id.switch_chat);
        // Flipping the switch must reach the server, seen as the camera's "chat" flag becoming
        // true.
        chat.performClick();
        waitFor(() -> Boolean.TRUE.equals(camera.get("chat")));
    }

    @Test
    public void invitesAnAddressContainedInAnAlreadySharedOne() throws Exception {
        // "ia@example.com" is part of the already shared "bia@example.com" but is another person.
        invite("ia@example.com");
        // The new share is the second entry, after bia, which shows it was added as a separate
        // share.
        waitFor(() -> shares().size() == 2 && rows().getAdapter().getItemCount() == 2);
        assertEquals("ia@example.com", shares().get(1).get("email"));
    }

    @Test
    public void badUsedAndOtherPlatformEmailsShowTheirMessages() throws Exception {
        // A malformed address is rejected inside the dialog, so the dialog stays the latest one
        // and its field carries the error.
        invite("not-an-email");
        EditText field = find(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
        assertEquals(activity.getString(R.string.email_error), field.getError().toString());

        // The owner's own address brings up the email_used toast.
        invite("ana@example.com");
        waitFor(() -> activity.getString(R.string.email_used).equals(ShadowToast.getTextOfLatestToast()));

        // Dora is registered with whitelabelId 2, which leads the screen to answer with
        // email_used_other_platform.
        server.addUser("dora@example.com", "Secret1", "Dora").put("whitelabelId", 2);
        invite("dora@example.com");
        waitFor(() -> activity.getString(R.string.email_used_other_platform).equals(ShadowToast.getTextOfLatestToast()));
        // None of the three attempts added a share, so only bia's remains.
        assertTrue(shares().size() == 1);
    }
}
