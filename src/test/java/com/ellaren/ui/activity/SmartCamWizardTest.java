/*
 * Walks the smart-camera wizard ConfigureSmartCamActivity against a local BackendServer, from the
 * model picker reached on the home screen to the stored camera and the live player. Setup grants
 * location and reports the phone on the Wi-Fi network Casa, so the Wi-Fi step has a network name
 * to show. Each test registers the camera it needs with Camera or com.videogo.stream.d_2, steps
 * through the pager with next() and type(), then checks the server's records, the local
 * ItemRepository and the intent started at the end. stopServer clears both device registries and
 * sets AVAPIs.a back to true, because the model-picker test sets it to false.
 */
package com.ellaren.ui.activity;

import static app.cameras.CameraTestHelper.logIn;
import static app.cameras.CameraTestHelper.row;
import static app.cameras.CameraTestHelper.started;
import static app.cameras.CameraTestHelper.storeWhitelabel;
import static app.cameras.CameraTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import adapters.CameraAdapter;
import app.data.access.ItemRepository;

import com.ellaren.domain.interactors.CameraBrand;
import com.ellaren.domain.model.Camera2;
import com.ellaren.global.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tutk.IOTC.AVAPIs;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SmartCamWizardTest {
    /**
     * A 20-character code; the eight-character prefix typed first is refused.
     */
    private static final String UID = "ABCD1234EFGH5678IJKL";
    private BackendServer server;

    @Before
    public void logInAna() throws Exception {
        server = BackendServer.start();
        logIn(server, "ana@example.com");
        storeWhitelabel(server);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The SSID carries the quotes Android puts around network names; the wizard is only
        // expected to show a text containing Casa.
        shadowOf(wifi).setSSID("\"Casa\"");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    @After
    public void stopServer() {
        server.stop();
        Camera.clearDevices();
        com.videogo.stream.d_2.clearDevices();
        AVAPIs.a = true;
    }

    private static void type(ConfigureSmartCamActivity wizard, int id, String text) {
        ((TextView) wizard.findViewById(id)).setText(text);
    }

    /** The wizard's button, once the step lets the user press it. */
    private static void next(ConfigureSmartCamActivity wizard) throws Exception {
        // Waits until the step shows the action button, so each click advances one step and none
        // lands before the step is ready.
        waitFor(() -> wizard.actionButton.getVisibility() == View.VISIBLE);
        wizard.actionButton.performClick();
    }

    @Test
    public void userPicksTheModelFromTheHomeScreen() throws Exception {
        // Selecting the bottom item with id 4 is expected to start SelectModelSmartCamActivity.
        BaseActivity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(4);
        Intent open = started(SelectModelSmartCamActivity.class);
        SelectModelSmartCamActivity picker = Robolectric.buildActivity(SelectModelSmartCamActivity.class, open).setup().get();
        RecyclerView models = picker.findViewById(R.id.recycler_models);

        // Without the camera library the ZOWEE model is refused with the app's message.
        AVAPIs.a = false;
        // Row 0 is the ZOWEE model and row 1 leads to INTELBRAS_IC3.
        row(models, 0).performClick();
        assertEquals(picker.getString(R.string.failed_to_register_zowee), ShadowToast.getTextOfLatestToast());
        // No wizard may be started for the refused model.
        assertNull(started(ConfigureSmartCamActivity.class));

        AVAPIs.a = true;
        row(models, 1).performClick();
        Intent wizard = started(ConfigureSmartCamActivity.class);
        assertEquals(CameraBrand.INTELBRAS_IC3, wizard.getSerializableExtra("camera_enum"));
    }

    @Test
    public void userAddsANewCameraWithTheWizard() throws Exception {
        // A new camera, not on any network yet.
        Camera.addDevice(UID, "admin");
        // The camera starts offline, so adding it depends on the wizard bringing it onto the
        // Wi-Fi.
        Camera.setOnline(UID, false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfigureSmartCamActivity.class);
        intent.putExtra("camera_enum", CameraBrand.ZOWEE);
        ConfigureSmartCamActivity wizard = Robolectric.buildActivity(ConfigureSmartCamActivity.class, intent).setup().get();

        next(wizard);                      // start -> QR code
        next(wizard);                      // no QR code: type the code
        type(wizard, R.id.edittext_uid, "ABCD1234");
        next(wizard);
        // The eight-character code shows the easycam_uid_invalid toast, and the next call types
        // the full code on the same step.
        assertEquals(wizard.getString(R.string.easycam_uid_invalid), ShadowToast.getTextOfLatestToast());
        type(wizard, R.id.edittext_uid, UID);
        next(wizard);                      // read -> Wi-Fi
        waitFor(() -> ((TextView) wizard.findViewById(R.id.txt_wifissid)).getText().toString().contains("Casa"));
        type(wizard, R.id.edittext_password, "wifi-secret");
        next(wizard);                      // the camera joins the network -> name and place
        // Page 4 is name and place; the wait covers the time the camera takes to join the network.
        waitFor(() -> ((ViewPager) wizard.findViewById(R.id.parallax_view_pager)).getCurrentItem() == 4);
        type(wizard, R.id.edittext_device_title, "Porta");
        wizard.findViewById(R.id.layout_office).performClick();
        next(wizard);
        waitFor(() -> wizard.findViewById(R.id.layout_finish).isShown());

        // The last camera the server stored is the new one; it must carry the UID as stream name,
        // the typed title and Ana's user id, and the local copy under the same id must have the
        // title too.
        Map<String, Object> stored = server.cameras.get(server.cameras.size() - 1);
        assertEquals(UID, stored.get("stream_name"));
        assertEquals("Porta", stored.get("title"));
        assertEquals(server.user("ana@example.com").get("id"), stored.get("UserId"));
        assertEquals("Porta", ItemRepository.getItemById(wizard, (Integer) stored.get("id")).getTitle());

        // On the finish page the same button opens the player for the new camera.
        wizard.actionButton.performClick();
        Intent player = started(PlayerEasyCamActivity.class);
        assertEquals(UID, ((Camera2) player.getSerializableExtra("MYEASYCAMDEVICE")).getStreamName());

        // The next camera list has it.
        BaseActivity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.recycler_view_cameras);
        // The adapter may not be set yet, so a null adapter counts as not found and the lambda is
        // polled again.
        waitFor(() -> {
            CameraAdapter adapter = (CameraAdapter) list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getItemCount(); i++)
                if ("Porta".equals(((Camera2) adapter.getItemAt(i)).getTitle())) return true;
            return false;
        });
    }

    @Test
    public void ic3CameraIsAddedOnTheEzCloud() throws Exception {
        // Device code: serial, code, key, extra. The camera is off line until it gets the Wi-Fi.
        String qr = "SN0012345_EZ9876543_KEYABC_1";
        com.videogo.stream.d_2.addDevice("EZ9876543", "KEYABC");
        com.videogo.stream.d_2.setOnline("EZ9876543", false);
        // The server's entry for the code holds its validate code and an online flag; the wizard
        // is expected to record Ana's token as owner.
        server.ezDevices.put("EZ9876543", new java.util.HashMap<>(Map.of("validateCode", "KEYABC", "online", true)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfigureSmartCamActivity.class);
        intent.putExtra("camera_enum", CameraBrand.INTELBRAS_IC3);
        ConfigureSmartCamActivity wizard = Robolectric.buildActivity(ConfigureSmartCamActivity.class, intent).setup().get();
        ViewPager pager = wizard.findViewById(R.id.parallax_view_pager);

        next(wizard);
        next(wizard);
        type(wizard, R.id.edittext_uid, qr);
        next(wizard);
        // The whole QR string is accepted and the wizard moves to page 3, the Wi-Fi step.
        waitFor(() -> pager.getCurrentItem() == 3);
        type(wizard, R.id.edittext_password, "wifi-secret");
        next(wizard);                      // pairing ends when the wait (31 s) is over
        // A hand loop with a 40 s cap, longer than the 31 s pairing wait; idling the main looper
        // each turn lets posted steps run, and the loop exits as soon as page 4 shows.
        for (long end = System.currentTimeMillis() + 40000; pager.getCurrentItem() != 4 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // Pairing must have set the device online.
        assertTrue(com.videogo.stream.d_2.getDevice("EZ9876543").online);
        type(wizard, R.id.edittext_device_title, "Loja");
        next(wizard);
        waitFor(() -> wizard.findViewById(R.id.layout_finish).isShown());

        // The server links the device to Ana through her token.
        assertEquals(server.user("ana@example.com").get("token"), server.ezDevices.get("EZ9876543").get("owner"));
        Map<String, Object> stored = server.cameras.get(server.cameras.size() - 1);
        assertEquals(qr, stored.get("stream_name"));
        // The stored camera keeps the whole QR string as stream name and the brand name as
        // factory.
        assertEquals(CameraBrand.INTELBRAS_IC3.toString(), ItemRepository.getItemById(wizard, (Integer) stored.get("id")).getFactory());
    }

    @Test
    public void ownerSendsTheWifiAgainFromTheCameraList() throws Exception {
        // A camera already on the account, registered with its server password and set offline so
        // the Wi-Fi step has something to bring online.
        Map<String, Object> porta = server.addCamera("ana@example.com", "Porta", "ZOWEE");
        String uid = (String) porta.get("stream_name");
        Camera.addDevice(uid, (String) porta.get("p2p_pass"));
        Camera.setOnline(uid, false);
        BaseActivity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.recycler_view_cameras);
        // Waits for at least two rows, since the camera is long-pressed at position 1.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        row(list, 1).performLongClick();
        // Item 2 of the long-press menu starts the wizard with only_configure set.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent intent = started(ConfigureSmartCamActivity.class);
        assertTrue(intent.getBooleanExtra("only_configure", false));

        ConfigureSmartCamActivity wizard = Robolectric.buildActivity(ConfigureSmartCamActivity.class, intent).setup().get();
        // With only_configure the wizard goes straight to the Wi-Fi step, so no code is typed.
        waitFor(() -> ((TextView) wizard.findViewById(R.id.txt_wifissid)).getText().toString().contains("Casa"));
        type(wizard, R.id.edittext_password, "wifi-secret");
        next(wizard);
        // After the Wi-Fi is sent, the device must be online and the wizard finished, with the
        // player opened for the same stream name.
        waitFor(() -> Camera.getDevice(uid).online && wizard.isFinishing());
        assertEquals(uid, ((Camera2) started(PlayerEasyCamActivity.class).getSerializableExtra("MYEASYCAMDEVICE")).getStreamName());
    }
}
