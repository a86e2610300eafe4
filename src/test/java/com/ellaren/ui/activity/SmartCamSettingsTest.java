/*
 * Drives the camera settings screen EasycamSettingsActivity, opened from PlayerEasyCamActivity,
 * with a local BackendServer and a registered Camera.Device answering for the camera. Setup stores
 * a Camera2 matching the server's camera, seeds three device setting values and a newer firmware
 * entry on the server, then openSettings clicks through the player's menu until the settings
 * intent carries the expected version. Tests tap rows by id, fill their dialogs and save, then
 * read the results from the server's camera map and the device's settings map and requests.
 */
package com.ellaren.ui.activity;

import static app.cameras.CameraTestHelper.find;
import static app.cameras.CameraTestHelper.logIn;
import static app.cameras.CameraTestHelper.row;
import static app.cameras.CameraTestHelper.storeWhitelabel;
import static app.cameras.CameraTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.access.ItemRepository;

import com.ellaren.domain.model.Camera2;
import com.ellaren.global.R;
import com.ellaren.utils.ByteUtils;
import com.tutk.IOTC.Camera;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SmartCamSettingsTest {
    private BackendServer server;
    private Map<String, Object> porta;
    /**
     * Registered under the camera's stream name with password admin; tests read its settings for
     * values the app wrote and its requests for commands it sent.
     */
    private Camera.Device device;
    private Camera2 camera;
    private EasycamSettingsActivity settings;

    @Before
    public void openSettingsFromThePlayer() throws Exception {
        server = BackendServer.start();
        logIn(server, "ana@example.com");
        storeWhitelabel(server);
        porta = server.addCamera("ana@example.com", "Porta", "ZOWEE");
        device = Camera.addDevice((String) porta.get("stream_name"), "admin");
        // Three keys are seeded with values the owner test expects changed: two go from 0 to 1,
        // and one from 15 to 10.
        device.settings.put(38401, (byte) 0);
        device.settings.put(883, (byte) 0);
        device.settings.put(38433, (byte) 15);
        // The camera answers model 0..0 and firmware 1.2.3.4; the server has 1.2.3.5 for it.
        server.firmware.add(Map.of("model", ByteUtils.toHexString(new byte[16]), "version", "1.2.3.5", "address", server.url() + "/files/fw.bin"));

        // Stored locally before the player opens, with the same remote id and stream name as the
        // server's record, so both screens work on the camera the server holds.
        camera = new Camera2();
        camera.setRemoteId((Integer) porta.get("id"));
        camera.setTitle("Porta");
        camera.setStreamName((String) porta.get("stream_name"));
        camera.setFactory("ZOWEE");
        camera.setIsP2P(true);
        camera.setPlan("aovivo");
        // Login and password match the device registered above with admin.
        camera.setDeviceLogin("admin");
        camera.setDevicePassword("admin");
        camera.setIsOwner(true);
        ItemRepository.saveItem(RuntimeEnvironment.getApplication(), camera);
        openSettings("MYVERSIONUPDATE");
    }

    /** Opens the player, then its settings once the player's firmware check gives this extra as 1.2.3.5. */
    private void openSettings(String extra) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerEasyCamActivity.class).putExtra("MYEASYCAMDEVICE", camera);
        PlayerEasyCamActivity player = Robolectric.buildActivity(PlayerEasyCamActivity.class, intent).setup().get();

        // The player's menu, once the firmware check is back.
        Intent[] open = new Intent[1];
        // The menu's item 0 is clicked again on each poll until the started intent has the extra
        // set to 1.2.3.5.
        waitFor(() -> {
            player.findViewById(R.id.configButton).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            open[0] = shadowOf(player).getNextStartedActivity();
            return "1.2.3.5".equals(open[0].getStringExtra(extra));
        });
        settings = Robolectric.buildActivity(EasycamSettingsActivity.class, open[0]).setup().get();
        // The settings screen counts as ready once row 12 reports muted.
        waitFor(() -> settings.settingsAdapter.getItemById(12).isMuted());
    }

    @After
    public void stopServer() {
        server.stop();
        Camera.clearDevices();
    }

    /** Taps the settings row with this id. */
    private void tap(int rowId) {
        RecyclerView rows = settings.findViewById(R.id.rc_settings);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 5000);
        // The adapter's item id for a row is the hashCode of that row's item, so the row with this
        // id is found and clicked wherever it sits in the 1000 by 5000 layout.
        long id = settings.settingsAdapter.getItemById(rowId).hashCode();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++)
            if (rows.getAdapter().getItemId(i) == id) rows.findViewHolderForAdapterPosition(i).itemView.performClick();
    }

    /**
     * Fills the dialog's fields in order, then presses OK. The fields are the children of the
     * first EditText's parent, so texts must follow the form's order, and more texts than children
     * fails with a NullPointerException.
     */
    private static void fill(AlertDialog dialog, String... texts) {
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup form = (ViewGroup) find(dialog.getWindow().getDecorView(), EditText.class).getParent();
        for (int i = 0; i < texts.length; i++) ((EditText) form.getChildAt(i)).setText(texts[i]);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The firmware version that the model and firmware row shows. */
    private String firmwareShown() throws Exception {
        // Row 3 opens a dialog with an information list; the text2 of that list's row 1 shows the
        // firmware version.
        tap(3);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rc_infomation) != null);
        RecyclerView info = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rc_infomation);
        return ((TextView) row(info, 1).findViewById(R.id.text2)).getText().toString();
    }

    @Test
    public void ownerChangesTheCameraSettings() throws Exception {
        assertEquals("1.2.3.4", firmwareShown());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        tap(4);                                    // LED on
        tap(10);                                   // mirror
        tap(12);                                   // FPS: 10
        // Item 1 of the list opened by row 12 sets the value the test expects as 10.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        tap(1);
        fill(ShadowAlertDialog.getLatestAlertDialog(), "Entrada");
        tap(2);
        // Current password first, then the new one twice.
        fill(ShadowAlertDialog.getLatestAlertDialog(), "admin", "Nova1234", "Nova1234");
        tap(9);                                    // movement alerts off
        shadowOf(settings).clickMenuItem(R.id.action_save);

        // Saving finishes the screen, and the new title on the server's record is the cue that the
        // save went through.
        waitFor(() -> settings.isFinishing() && "Entrada".equals(porta.get("title")));
        assertEquals("Nova1234", porta.get("p2p_pass"));
        assertEquals(Byte.valueOf((byte) 1), device.settings.get(38401));
        assertEquals(Byte.valueOf((byte) 1), device.settings.get(883));
        assertEquals(Byte.valueOf((byte) 10), device.settings.get(38433));
        assertEquals(false, ((Map<?, ?>) porta.get("notifications")).get("movement"));
    }

    @Test
    public void ownerChangesThePasswordOnlyInLetterCase() throws Exception {
        tap(2);
        fill(ShadowAlertDialog.getLatestAlertDialog(), "admin", "ADMIN", "ADMIN");
        shadowOf(settings).clickMenuItem(R.id.action_save);

        // Changing only the letter case still counts as a new password: the wait ends once the
        // stored value is no longer admin.
        waitFor(() -> settings.isFinishing() && !"admin".equals(porta.get("p2p_pass")));
        assertEquals("ADMIN", porta.get("p2p_pass"));
    }

    @Test
    public void ownerUpdatesTheFirmwareTheServerOffers() throws Exception {
        tap(7);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> settings.getString(R.string.ended_update).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // The device must have received request 38423 during the update.
        assertTrue(device.requests.contains(38423));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(settings::isFinishing);
        // Result code 1 is what the screen returns once the finished-update dialog is closed.
        assertEquals(1, shadowOf(settings).getResultCode());

        // Opened again, the camera reports 1.2.3.5 and no update is offered.
        openSettings("MYVERSION");
        // getItemById(7) no longer returns a row whose id is 7, so no update row is offered.
        assertNotEquals(7, settings.settingsAdapter.getItemById(7).getId());
        assertEquals("1.2.3.5", firmwareShown());
    }
}
