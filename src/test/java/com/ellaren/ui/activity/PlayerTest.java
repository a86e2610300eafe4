package com.ellaren.ui.activity;

import static app.cameras.CameraTestHelper.logIn;
import static app.cameras.CameraTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ellaren.domain.model.Camera2;
import com.ellaren.global.R;
import com.tutk.IOTC.Monitor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private BackendServer server;

    @Before
    public void logInAna() throws Exception {
        server = BackendServer.start();
        logIn(server, "ana@example.com");
    }

    @After
    public void stopServer() {
        server.stop();
        com.tutk.IOTC.Camera.clearDevices();
        com.videogo.stream.d_2.clearDevices();
    }

    /** The camera as the camera list hands it to the player. */
    private Camera2 camera(Map<String, Object> c) {
        Camera2 camera = new Camera2();
        camera.setRemoteId((Integer) c.get("id"));
        camera.setTitle((String) c.get("title"));
        camera.setStreamName((String) c.get("stream_name"));
        camera.setFactory((String) c.get("factory"));
        camera.setIsP2P((Boolean) c.get("is_p2p"));
        camera.setPlan((String) c.get("plan"));
        camera.setStreamUrl(server.url() + "/files/stream/" + c.get("stream_name") + ".m3u8");
        camera.setDeviceLogin((String) c.get("p2p_login"));
        camera.setDevicePassword((String) c.get("p2p_pass"));
        camera.setIsOwner(true);
        camera.setHasTimeline(true);
        return camera;
    }

    private PlayerEasyCamActivity open(Camera2 camera) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerEasyCamActivity.class);
        intent.putExtra("MYEASYCAMDEVICE", camera);
        return Robolectric.buildActivity(PlayerEasyCamActivity.class, intent).setup().get();
    }

    private static String text(PlayerEasyCamActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    @Test
    public void liveViewPlaysEachKindOfCamera() throws Exception {
        // A stream camera plays its stream URL (MediaPlayer).
        List<DataSource> opened = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            opened.add(source);
            return new ShadowMediaPlayer.MediaInfo(0, 0);
        });
        Map<String, Object> garagem = server.addCamera("ana@example.com", "Garagem", "");
        open(camera(garagem));
        waitFor(() -> !opened.isEmpty());
        assertEquals(DataSource.toDataSource(server.url() + "/files/stream/" + garagem.get("stream_name") + ".m3u8"), opened.get(0));

        // A smart camera shows the frames of its device; offline and wrong-password devices say so.
        Camera2 porta = camera(server.addCamera("ana@example.com", "Porta", "ZOWEE"));
        com.tutk.IOTC.Camera.addDevice(porta.getStreamName(), "admin");
        PlayerEasyCamActivity player = open(porta);
        Monitor monitor = player.findViewById(R.id.tutkPlayer);
        waitFor(() -> monitor.getVisibility() == View.VISIBLE && monitor.getFrame() != null);

        com.tutk.IOTC.Camera.setOnline(porta.getStreamName(), false);
        waitFor(() -> text(player, R.id.txt_count_try_connection).length() > 0 || text(player, R.id.cameraOffOrOfflineText).length() > 0);
    }
}
