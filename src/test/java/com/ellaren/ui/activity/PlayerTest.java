/*
 * Exercises the camera player screen against a backend and the TUTK and EZ device libraries. It
 * covers live view for each kind of camera, the messages shown when a camera cannot be watched,
 * the timeline of recordings and its return to live, and a recording that plays and then queues
 * the next one. It also covers zoom and pan, the held panic button and the chat button, and the
 * download menu. Every test begins with freshInstall and a login. Each activity opened through
 * started is recorded so that stopServer can tear it down before stopping the server and clearing
 * both device registries. waitFor and whilePlaying advance the main looper's clock in steps until
 * a condition holds.
 */
package com.ellaren.ui.activity;

import static app.cameras.CameraTestHelper.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellaren.domain.model.Camera2;
import com.alvobex.timeline.Timeline;
import com.ellaren.global.R;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.tutk.IOTC.Monitor;
import com.videogo.stream.d_2;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class PlayerTest {
    /**
     * Used as the stream name of INTELBRAS_IC3 cameras in place of the server's stream name.
     */
    private static final String QR_CODE = "SERIAL0001_CODE00001_KEY001_X";
    private BackendServer server;
    /**
     * Every activity opened in a test, kept so each can be torn down after it.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void logInAna() throws Exception {
        // Runs before the server starts and the login, so the login stores its user into an
        // emptied database.
        freshInstall();
        server = BackendServer.start();
        logIn(server, "ana@example.com");
    }

    /** No user stored yet (the app's database outlives a test in this JVM). */
    static void freshInstall() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Deletes every stored User and then every stored Permissions row through their DAOs.
        app.data.DatabaseManager.getDao(context, com.ellaren.domain.model.User.class).deleteBuilder().delete();
        app.data.DatabaseManager.getDao(context, com.ellaren.domain.model.Permissions.class).deleteBuilder().delete();
        // Reloads the trial state with the flag set to true.
        app.data.access.TrialRepository.loadTrial(context, true);
    }

    @After
    public void stopServer() {
        // pause, stop and destroy follow the lifecycle from the resumed state that setup leaves,
        // so each player releases its resources before the server goes away.
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        server.stop();
        // The TUTK and EZ registries are static, so they are cleared to keep one test's devices
        // out of the next test.
        com.tutk.IOTC.Camera.clearDevices();
        d_2.clearDevices();
    }

    /** The camera as the camera list hands it to the player. */
    private Camera2 camera(String title, String factory) {
        // Adds the camera to Ana's account on the server, then converts the server's map as shown
        // below.
        return camera(server.addCamera("ana@example.com", title, factory));
    }

    private Camera2 camera(Map<String, Object> c) {
        String factory = (String) c.get("factory");
        Camera2 camera = new Camera2();
        camera.setRemoteId((Integer) c.get("id"));
        camera.setTitle((String) c.get("title"));
        // IC3 cameras get QR_CODE as their stream name; every other factory keeps the server's
        // stream_name.
        camera.setStreamName(factory.equals("INTELBRAS_IC3") ? QR_CODE : (String) c.get("stream_name"));
        camera.setFactory(factory);
        camera.setIsP2P((Boolean) c.get("is_p2p"));
        camera.setPlan((String) c.get("plan"));
        // The URL is always built from the server's stream_name, so even an IC3 camera points at
        // the server's m3u8 file.
        camera.setStreamUrl(server.url() + "/files/stream/" + c.get("stream_name") + ".m3u8");
        camera.setDeviceLogin((String) c.get("p2p_login"));
        camera.setDevicePassword((String) c.get("p2p_pass"));
        // Every camera is marked as owned and as having a timeline, whatever the server's map
        // says.
        camera.setIsOwner(true);
        camera.setHasTimeline(true);
        return camera;
    }

    private <T extends android.app.Activity> T started(ActivityController<T> screen) {
        // Recorded before get so the screen is torn down even if the test fails right after
        // opening it.
        screens.add(screen);
        return screen.get();
    }

    /** Opens the player as BaseActivity2.openPlayer does. */
    private PlayerEasyCamActivity open(Camera2 camera) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerEasyCamActivity.class);
        intent.putExtra("MYEASYCAMDEVICE", camera);
        return started(Robolectric.buildActivity(PlayerEasyCamActivity.class, intent).setup());
    }

    private PlayerEasyCamActivity open(Camera2 camera, long startTime) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerEasyCamActivity.class);
        intent.putExtra("MYEASYCAMDEVICE", camera);
        // A start time in milliseconds opens the player on the recordings at that moment instead
        // of live, as timelineShowsTheDaysRecordingsByHourAndGoesBackToLive checks with isLive.
        intent.putExtra("TIMESTARTNOTIFICATION", startTime);
        return started(Robolectric.buildActivity(PlayerEasyCamActivity.class, intent).setup());
    }

    /** Runs the main looper (clock included) until the condition holds; fails after 60 s of app time. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 600 steps of 100 ms give the 60 s of app time; the 10 ms real pause per step lets
        // background threads run.
        run(condition, 100, 600, 10);
    }

    /** Lets playback run in small steps (the player thread keeps pace) until the condition holds. */
    private static void whilePlaying(BooleanSupplier condition) throws InterruptedException {
        // 4000 steps of 5 ms give 20 s of app time, enough for the 20 s clip, with up to 40 s of
        // real pauses.
        run(condition, 5, 4000, 10);
    }

    private static void run(BooleanSupplier condition, int stepMs, int steps, int pauseMs) throws InterruptedException {
        // The condition is checked before each step, so the loop ends as soon as it holds and
        // never idles once it is already true.
        for (int i = 0; i < steps && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            Thread.sleep(pauseMs);
        }
        // Checked once more after the loop, so the test fails with "timed out" only if the
        // condition still does not hold.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A finger dragged over the view from y0 to y1. */
    private static void drag(View view, float y0, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y0, 0));
        // Ten moves 10 ms apart, each a tenth of the way; from 300 to 100 the finger moves up 20
        // px per step.
        for (int i = 1; i <= 10; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y0 + (y1 - y0) * i / 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, y1, 0));
    }

    private static String message(PlayerEasyCamActivity player) {
        return ((TextView) player.findViewById(R.id.cameraOffOrOfflineText)).getText().toString();
    }

    @Test
    public void liveViewPlaysEachKindOfCamera() throws Exception {
        // A stream camera: its stream URL goes to the media player.
        List<DataSource> opened = new ArrayList<>();
        // Records every source the media player is asked to open, and gives each one media info so
        // it can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            opened.add(source);
            return new ShadowMediaPlayer.MediaInfo(0, 0);
        });
        Camera2 garagem = camera("Garagem", "");
        open(garagem);
        waitFor(() -> !opened.isEmpty());
        // The first source opened must be the camera's own stream URL.
        assertEquals(DataSource.toDataSource(garagem.getStreamUrl()), opened.get(0));

        // A P2P stream camera: its HLS stream is fetched from the server by ExoPlayer.
        Camera2 rua = camera("Rua", "");
        rua.setIsP2P(true);
        open(rua);
        // server.files lists the paths served, so the m3u8 path appearing shows the P2P camera's
        // playlist was fetched.
        waitFor(() -> server.files.contains("/files/stream/" + rua.getStreamName() + ".m3u8"));

        // A TUTK camera: the device's frames are shown.
        Camera2 porta = camera("Porta", "ZOWEE");
        // The device is registered under the camera's stream name; the second argument is compared
        // with the camera's device password, as the "another" case below shows.
        com.tutk.IOTC.Camera.addDevice(porta.getStreamName(), "admin");
        Monitor monitor = open(porta).findViewById(R.id.tutkPlayer);
        waitFor(() -> monitor.getVisibility() == View.VISIBLE && monitor.getFrame() != null);

        // An EZ camera: its stream plays on the surface.
        d_2.addDevice("CODE00001", "KEY001");
        View surface = open(camera("Loja", "INTELBRAS_IC3")).findViewById(R.id.intelbras_player);
        waitFor(() -> surface.getVisibility() == View.VISIBLE);
    }

    @Test
    public void playerSaysWhenTheCameraCannotBeWatched() throws Exception {
        Camera2 porta = camera("Porta", "ZOWEE");
        com.tutk.IOTC.Camera.addDevice(porta.getStreamName(), "admin");
        PlayerEasyCamActivity player = open(porta);
        Monitor monitor = player.findViewById(R.id.tutkPlayer);
        waitFor(() -> monitor.getFrame() != null);
        // The device goes offline only after frames have arrived, so the message comes from losing
        // a running stream.
        com.tutk.IOTC.Camera.setOnline(porta.getStreamName(), false);
        String offline = player.getString(R.string.camera_offline_tap_to_try_again);
        waitFor(() -> message(player).equals(offline));
        // After the drop the retry counter shows the first attempt.
        assertEquals(player.getString(R.string.timeline_try_reconnect, 1),
                ((TextView) player.findViewById(R.id.txt_count_try_connection)).getText().toString());

        Camera2 sala = camera("Sala", "ZOWEE");
        com.tutk.IOTC.Camera.addDevice(sala.getStreamName(), "another");
        PlayerEasyCamActivity wrong = open(sala);
        // A device registered with a different password makes the player show wrong_password.
        waitFor(() -> message(wrong).equals(wrong.getString(R.string.wrong_password)));

        // The EZ device is registered but marked offline, which this player reports with
        // error_load_library.
        d_2.addDevice("CODE00001", "KEY001").online = false;
        PlayerEasyCamActivity ez = open(camera("Loja", "INTELBRAS_IC3"));
        waitFor(() -> message(ez).equals(ez.getString(R.string.error_load_library)));
    }

    @Test
    public void timelineShowsTheDaysRecordingsByHourAndGoesBackToLive() throws Exception {
        Map<String, Object> c = server.addCamera("ana@example.com", "Porta", "ZOWEE");
        // The plan is set on the server's map before camera(c) copies it, so the Camera2 carries
        // "7dias".
        c.put("plan", "7dias");
        // Two five-minute recordings of the last hour, each clear of its hour's ends (a record that
        // ends in an hour's first minutes gets no preview), so both stay in view.
        long[] starts = new long[2];
        Calendar t = Calendar.getInstance();
        t.set(Calendar.SECOND, 0);
        t.set(Calendar.MILLISECOND, 0);
        // Starts ten minutes before now with seconds cleared, then walks back one minute per pass.
        t.add(Calendar.MINUTE, -10);
        for (int found = 0; found < 2; t.add(Calendar.MINUTE, -1))
            if (t.get(Calendar.MINUTE) >= 5 && t.get(Calendar.MINUTE) <= 50 && (found == 0 || starts[1] - t.getTimeInMillis() >= 10 * 60000))
                starts[1 - found++] = t.getTimeInMillis();
        Map<String, Object> first = server.addRecording(c, starts[0], starts[0] + 5 * 60000);
        Map<String, Object> second = server.addRecording(c, starts[1], starts[1] + 5 * 60000);
        Camera2 porta = camera(c);
        com.tutk.IOTC.Camera.addDevice(porta.getStreamName(), "admin");
        PlayerEasyCamActivity player = open(porta);
        Timeline timeline = player.findViewById(R.id.timeline);
        // The wait needs the timeline initialized and exactly two entries in getRecords.
        waitFor(() -> timeline.isInitialized() && timeline.getRecords().size() == 2);
        // Exactly one record in the hour of the first clip must point at that clip's mp4 file.
        assertEquals(1, timeline.getRecords().get(timeline.hourKey((Long) first.get("start"))).stream()
                .filter(r -> r.getVideoUrl().endsWith("/files/record_" + first.get("id") + ".mp4")).count());
        // Both clips must show previews, and the server must have served frame 0 of each, so the
        // previews came from the server.
        waitFor(() -> previews(timeline) == 2 && server.files.contains("/files/record_" + first.get("id") + "_0.jpg")
                && server.files.contains("/files/record_" + second.get("id") + "_0.jpg"));

        // Dragging up by 200 px moves away from the present and leaves live.
        drag(timeline.getScroller(), 300, 100);
        waitFor(() -> !timeline.isLive());
        // Dragging far down returns the timeline to live.
        drag(timeline.getScroller(), 100, 2000);
        waitFor(timeline::isLive);

        // Opening one minute into the first clip must load that clip into ExoPlayer and leave the
        // timeline off live.
        PlayerEasyCamActivity atAlert = open(porta, (Long) first.get("start") + 60000);
        Timeline atAlertTimeline = atAlert.findViewById(R.id.timeline);
        Player exo = ((PlayerView) atAlert.findViewById(R.id.playerView)).getPlayer();
        waitFor(() -> exo.getCurrentMediaItem() != null);
        // The item first given (the app may already have gone on to the next one near its end).
        assertEquals(server.url() + "/files/record_" + first.get("id") + ".mp4", exo.getMediaItemAt(0).playbackProperties.uri.toString());
        assertEquals(false, atAlertTimeline.isLive());
    }

    /** The start of the current hour. */
    private static long thisHour() {
        Calendar hour = Calendar.getInstance();
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        hour.set(Calendar.MILLISECOND, 0);
        return hour.getTimeInMillis();
    }

    /** The first preview image shown on the timeline. */
    private static View preview(Timeline timeline) {
        // Walks the hour rows in order and takes the first row whose preview container is not
        // empty.
        for (int i = 0; i < timeline.getScroller().getChildCount(); i++) {
            ViewGroup previews = timeline.getScroller().getChildAt(i).findViewById(R.id.previewsParent);
            // Each preview entry is a group, and its first child is the image that is clicked.
            if (previews.getChildCount() > 0) return ((ViewGroup) previews.getChildAt(0)).getChildAt(0);
        }
        return null;
    }

    /** Preview images shown on the timeline's hour rows. */
    private static int previews(Timeline timeline) {
        int count = 0;
        for (int i = 0; i < timeline.getScroller().getChildCount(); i++)
            count += ((ViewGroup) timeline.getScroller().getChildAt(i).findViewById(R.id.previewsParent)).getChildCount();
        return count;
    }

    @Test
    public void recordingPickedOnTheTimelinePlaysThenTheNextOne() throws Exception {
        Map<String, Object> c = server.addCamera("ana@example.com", "Porta", "ZOWEE");
        c.put("plan", "7dias");
        // h is the start of the hour two hours back. Each clip is 20 s long and starts 20 minutes
        // into its hour, and the second clip falls one hour after the first.
        long h = thisHour() - 2 * 3600000L;
        Map<String, Object> first = server.addRecording(c, h + 20 * 60000, h + 20 * 60000 + 20000);
        Map<String, Object> next = server.addRecording(c, h + 3600000L + 20 * 60000, h + 3600000L + 20 * 60000 + 20000);
        Camera2 porta = camera(c);
        com.tutk.IOTC.Camera.addDevice(porta.getStreamName(), "admin");
        PlayerEasyCamActivity player = open(porta, (Long) first.get("start") + 60000);
        Timeline timeline = player.findViewById(R.id.timeline);
        waitFor(() -> timeline.isInitialized() && previews(timeline) > 0);

        // The device's audio output plays the clip at four times its speed (Robolectric's takes it at once).
        ShadowAudioTrack.OnAudioDataWrittenListener output = (track, data, format) -> {
            try {
                // It sleeps one millisecond per 64 bytes written; for example, a 6400-byte buffer
                // holds the writer for 100 ms.
                Thread.sleep(data.length / 64);
            } catch (InterruptedException ignored) {
            }
        };
        ShadowAudioTrack.addAudioDataListener(output);
        try {
            preview(timeline).performClick();
            // The clip plays (20 s); near its end the next recording, an hour later, is queued after it.
            Player exo = ((PlayerView) player.findViewById(R.id.playerView)).getPlayer();
            String nextUrl = server.url() + "/files/record_" + next.get("id") + ".mp4";
            // The condition holds once the player's timeline has a second window and that window's
            // media item is the next clip.
            whilePlaying(() -> exo.getCurrentTimeline().getWindowCount() == 2
                    && exo.getCurrentTimeline().getWindow(1, new com.google.android.exoplayer2.Timeline.Window()).mediaItem.playbackProperties.uri.toString().equals(nextUrl));
            // The first clip's mp4 must also have been fetched from the server.
            assertTrue(server.files.contains("/files/record_" + first.get("id") + ".mp4"));
        } finally {
            // Removed in finally so the listener does not slow audio in later tests.
            ShadowAudioTrack.removeAudioDataListener(output);
        }
    }

    @Test
    public void pictureZoomsAndPans() throws Exception {
        // A live EZ picture: double tap zooms in, a drag then pans it.
        d_2.addDevice("CODE00001", "KEY001");
        View surface = open(camera("Loja", "INTELBRAS_IC3")).findViewById(R.id.intelbras_player);
        waitFor(() -> surface.getVisibility() == View.VISIBLE);
        // Two taps 40 ms each, sent back to back, make a double tap, after which the picture is
        // expected at three times its scale.
        tap(surface, 100, 100);
        tap(surface, 100, 100);
        assertEquals(3f, surface.getScaleX(), 0.01);
        long t = SystemClock.uptimeMillis();
        // A drag of 60 px to the right and 30 px down while zoomed must move the picture 60 px
        // along x.
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 160, 130, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 160, 130, 0));
        assertEquals(60f, surface.getTranslationX(), 0.01);

        // A recording: double tap zooms the video in (2x).
        Map<String, Object> c = server.addCamera("ana@example.com", "Porta", "ZOWEE");
        c.put("plan", "7dias");
        // A 20 s clip that started an hour ago; the player is opened one second into it.
        Map<String, Object> clip = server.addRecording(c, System.currentTimeMillis() - 3600000L, System.currentTimeMillis() - 3580000L);
        PlayerEasyCamActivity player = open(camera(c), (Long) clip.get("start") + 1000);
        View video = ((PlayerView) player.findViewById(R.id.playerView)).getVideoSurfaceView();
        waitFor(() -> video.getVisibility() == View.VISIBLE && video.isShown());
        View container = player.findViewById(R.id.container);
        tap(container, 200, 200);
        tap(container, 200, 200);
        // mapRadius(1) measures the transform's scale, so a value over 1.9 accepts a 2x zoom with
        // some tolerance.
        waitFor(() -> ((android.view.TextureView) video).getTransform(null).mapRadius(1f) > 1.9f);
    }

    @Test
    public void alertButtonHeldSendsAnAlertAndChatButtonOpensTheChats() throws Exception {
        // Loads the white-label settings before the player opens, so the alert and chat buttons
        // can be shown.
        appStarted();
        Map<String, Object> c = server.addCamera("ana@example.com", "Porta", "ZOWEE");
        Camera2 porta = camera(c);
        // Set before opening, since the test expects the alert button visible on this camera.
        porta.setHasGroup(true);
        com.tutk.IOTC.Camera.addDevice(porta.getStreamName(), "admin");
        PlayerEasyCamActivity player = open(porta);
        View alert = player.findViewById(R.id.alert);
        TextView countdown = player.findViewById(R.id.txtAlertTimer);
        assertEquals(View.VISIBLE, alert.getVisibility());

        // Released too early: the countdown goes away, nothing is sent.
        long t = SystemClock.uptimeMillis();
        alert.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The countdown is shown while the finger is down and ticks to 4.
        waitFor(() -> countdown.getText().toString().equals("4"));
        // Lifting the finger at an event time of 2 s cancels the countdown and hides it.
        alert.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(View.GONE, countdown.getVisibility());

        // Held: 5 .. 0, then the panic alert of this camera reaches the server.
        alert.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The server's history must get a CAMERA_PANIC notification whose CameraId is this camera.
        waitFor(() -> server.history.stream().anyMatch(n -> "CAMERA_PANIC".equals(n.get("NotificationType")) && c.get("id").equals(n.get("CameraId"))));
        assertEquals("0", countdown.getText().toString());

        player.findViewById(R.id.chat).performClick();
        assertEquals(ChatListActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuSavesAVideoOfAPeriod() throws Exception {
        Map<String, Object> c = server.addCamera("ana@example.com", "Porta", "ZOWEE");
        c.put("plan", "7dias");
        long start = System.currentTimeMillis() - 3600000L;
        server.addRecording(c, start, start + 300000);
        PlayerEasyCamActivity player = open(camera(c), start + 60000);
        Timeline timeline = player.findViewById(R.id.timeline);
        waitFor(timeline::isInitialized);

        player.findViewById(R.id.configButton).performClick();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The download item is found by its label's position, so the test does not depend on the
        // order of the menu items.
        shadowOf(menu).clickOnItem(java.util.Arrays.asList(shadowOf(menu).getItems()).indexOf(player.getString(R.string.player_menu_download)));
        // The download picker is a fragment tagged "download", added after the menu item is
        // clicked.
        waitFor(() -> player.getSupportFragmentManager().findFragmentByTag("download") != null);
        View picker = player.getSupportFragmentManager().findFragmentByTag("download").getView();
        ((TextView) picker.findViewById(R.id.edittext_description)).setText("Entrega");
        picker.findViewById(R.id.btn_download).performClick();
        // The server must receive a download titled "Entrega" for this camera.
        waitFor(() -> server.downloads.stream().anyMatch(d -> "Entrega".equals(d.get("title")) && c.get("id").equals(d.get("cameraId"))));
    }

    /** The app's start: the white-label settings (panic and chat on) are loaded and stored. */
    private static void appStarted() throws Exception {
        // The callback adds whichever result arrives, success or failure, to the queue, and the
        // test thread blocks on it.
        java.util.concurrent.BlockingQueue<Object> done = new java.util.concurrent.LinkedBlockingQueue<>();
        app.api.UserAccessApi.fetchWhitelabelUsers(RuntimeEnvironment.getApplication(), new app.api2.ApiResponseHandler.ApiCallback() {
            @Override public void onSuccess(Object data) { done.add(data); }
            @Override public void onFailure(Object error) { done.add(error); }
        });
        // poll returns null if nothing arrives within 10 s.
        Object json = done.poll(10, java.util.concurrent.TimeUnit.SECONDS);
        // The result is handed to parseAccountSettings as a JsonNode, which stores the settings
        // for the player to read.
        com.ellaren.utils.ApiResponseParser.parseAccountSettings(RuntimeEnvironment.getApplication(), (com.fasterxml.jackson.databind.JsonNode) json);
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up 40 ms apart at the same point; two calls in a row make the double tap used
        // above.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
    }
}
