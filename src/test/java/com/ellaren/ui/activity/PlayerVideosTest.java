/*
 * Drives the saved-video screen WatchMyVideos under Robolectric against a local BackendServer,
 * covering screenshot saving, refused and allowed downloads, switching timelapses, renaming,
 * sharing, downloading and the jump to the live player. Each test seeds videos on the server
 * first. open() then fetches the user's records through RecordApi and builds the activity with the
 * extras the videos list sends, and row() lays the list out so its view holders exist before a
 * button is clicked. The maps held in ana, porta and the added videos are the server's own
 * records, so tests change permissions or read titles straight from them. Setup must log in before
 * open() runs, and teardown destroys the screen before the server stops.
 */
package com.ellaren.ui.activity;

import static app.cameras.CameraTestHelper.logIn;
import static com.ellaren.ui.activity.PlayerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.domain.model.Video;
import com.ellaren.global.R;
import com.ellaren.utils.LenientObjectMapper;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import app.api.RecordApi;
import app.api2.ApiResponseHandler;
import standin.BackendServer;

/** The saved-video player (WatchMyVideos), opened as the videos list opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerVideosTest {
    private BackendServer server;
    /**
     * The logged-in user's record as the server holds it; its permissions map is edited in place
     * to change what the server allows.
     */
    private Map<String, Object> ana;
    private Map<String, Object> porta;
    /**
     * Set only by open(), so it stays null in a test that never opens the screen; stopServer
     * checks it before tearing the activity down.
     */
    private ActivityController<WatchMyVideos> screen;

    @Before
    public void logInAna() throws Exception {
        PlayerTest.freshInstall();
        server = BackendServer.start();
        ana = server.user(logIn(server, "ana@example.com").getEmail());
        // The camera every video here belongs to; the timeline test expects its title back in the
        // live player's camera extra.
        porta = server.addCamera("ana@example.com", "Porta", "");
        // Granted before any screen opens, so the tests that write to the public Downloads folder
        // do not depend on a runtime permission grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        // Runs the activity through pause, stop and destroy in the order Android would before the
        // server stops, and skips this when no screen was opened.
        if (screen != null) screen.pause().stop().destroy();
        server.stop();
    }

    /** The user's videos as the app reads them from the server. */
    private ArrayList<Video> myVideos() throws Exception {
        // The callback may run later, so its answer is handed over through a queue; success and
        // failure both land in it.
        BlockingQueue<Object> answer = new LinkedBlockingQueue<>();
        RecordApi.fetchMyRecords(RuntimeEnvironment.getApplication(), new ApiResponseHandler.ApiCallback() {
            @Override public void onSuccess(Object data) { answer.add(data); }
            @Override public void onFailure(Object error) { answer.add(error); }
        });
        // poll gives null after 10 s with no answer, and toString then throws, so a silent server
        // fails the test instead of hanging it; otherwise the answer's string form is read as a
        // JSON list of Video.
        return new LenientObjectMapper().readValue(answer.poll(10, TimeUnit.SECONDS).toString(), new TypeReference<ArrayList<Video>>() { });
    }

    /** Opens the video as the videos list does (with the camera's timelapses). */
    private WatchMyVideos open(String title) throws Exception {
        // Extras reach the screen as copies (as when Android parcels them).
        ArrayList<Video> timelapses = new ArrayList<>();
        // Each loop fetches its own list, so chosen is never the same object as its entry in
        // timelapses.
        for (Video video : myVideos()) if ("AUTO_TIMELAPSE".equals(video.getTypeVideo())) timelapses.add(video);
        Video chosen = null;
        // The last video with a matching title wins; with no match, chosen stays null and the
        // screen gets a null video extra.
        for (Video video : myVideos()) if (video.getTitle().equals(title)) chosen = video;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WatchMyVideos.class);
        intent.putExtra("video", chosen);
        intent.putExtra("listTimelapse", timelapses);
        // setup() runs create, start, resume and visible, so the returned activity is already
        // started and shown.
        screen = Robolectric.buildActivity(WatchMyVideos.class, intent).setup();
        return screen.get();
    }

    /**
     * Reads the URI of the media item the screen's player has loaded, or null before one is
     * loaded; tests poll it until it names the expected file.
     */
    private static String playing(WatchMyVideos watch) {
        Player exo = ((PlayerView) watch.findViewById(R.id.playerView)).getPlayer();
        return exo.getCurrentMediaItem() == null ? null : exo.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    /**
     * The list is measured and laid out by hand in a 1000 by 4000 box so view holders exist; a
     * position that does not fit gives null from findViewHolderForAdapterPosition and a
     * NullPointerException here.
     */
    private static View row(WatchMyVideos watch, int position) {
        RecyclerView list = watch.findViewById(R.id.recycler_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void screenshotOfTheVideoIsSaved() throws Exception {
        long now = System.currentTimeMillis();
        Map<String, Object> entrega = server.addVideo(ana, porta, "Entrega", "USER_RECORD", now - 60000, now);
        WatchMyVideos watch = open("Entrega");
        android.view.TextureView video = (android.view.TextureView) ((PlayerView) watch.findViewById(R.id.playerView)).getVideoSurfaceView();
        // The capture needs the video view attached and measured, so the wait ends only once it is
        // shown with a non-zero width.
        waitFor(() -> video.isShown() && video.getWidth() > 0);
        // The device's compositor gives the video view its surface.
        video.setSurfaceTexture(new android.graphics.SurfaceTexture(0));

        // Row 0's buttons act on the video now playing; in the last test they act on Monday's
        // video after the switch.
        row(watch, 0).findViewById(R.id.btn_print_video).performClick();
        File moments = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                watch.getString(R.string.app_name) + "/moments");
        // The PNG is expected under Downloads, then the app name, then moments; waiting for
        // exactly one file also fails if a second capture is written.
        waitFor(() -> moments.listFiles() != null && moments.listFiles().length == 1);
        assertTrue(moments.listFiles()[0].getName().endsWith(".png") && moments.listFiles()[0].length() > 0);
        assertEquals(watch.getString(R.string.successfully_captured_image), ShadowToast.getTextOfLatestToast());
        // The gallery takes the saved PNG, by the media scanner (under Robolectric it keeps the path and adds no row).
        assertEquals(Set.of(moments.listFiles()[0].getPath()), ShadowMediaScannerConnection.getSavedPaths());
        assertEquals(Set.of("image/png"), ShadowMediaScannerConnection.getSavedMimeTypes());
        try (android.database.Cursor gallery = watch.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(0, gallery.getCount());
        }
        // The capture is also reported to the server as a PRINT_SCREEN event, polled because it
        // can arrive after the toast.
        waitFor(() -> server.events.stream().anyMatch(e -> "PRINT_SCREEN".equals(e.get("type"))));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void refusedDownloadIsToldAndTheButtonsWorkAgain() throws Exception {
        long now = System.currentTimeMillis();
        server.addVideo(ana, porta, "Entrega", "USER_RECORD", now - 60000, now);
        // The server's copy of the permissions is changed directly, so the next download request
        // is refused without reopening the screen.
        Map<String, Object> permissions = (Map<String, Object>) ana.get("permissions");
        permissions.put("canSeeDownload", false);
        WatchMyVideos watch = open("Entrega");
        row(watch, 0).findViewById(R.id.btn_download).performClick();
        // A refused download shows the not_has_permission toast.
        waitFor(() -> watch.getString(R.string.not_has_permission).equals(ShadowToast.getTextOfLatestToast()));

        // Once allowed, the same button asks the server again.
        permissions.put("canSeeDownload", true);
        // The click sits inside the polled lambda, so it repeats until the server records a
        // download, which also shows the button still answers after a refusal.
        waitFor(() -> { row(watch, 0).findViewById(R.id.btn_download).performClick(); return !server.downloads.isEmpty(); });
    }

    @Test
    public void userSwitchesRenamesSharesDownloadsAndJumpsToTheTimeline() throws Exception {
        // Two timelapses of porta: Segunda runs from two days ago to one day ago, Terca from one
        // day ago to now.
        long day = 86400000L, now = System.currentTimeMillis();
        Map<String, Object> monday = server.addVideo(ana, porta, "Segunda", "AUTO_TIMELAPSE", now - 2 * day, now - day);
        Map<String, Object> tuesday = server.addVideo(ana, porta, "Terca", "AUTO_TIMELAPSE", now - day, now);
        WatchMyVideos watch = open("Terca");
        // Files are served at /files/video_ plus the id plus .mp4; the screen starts on Terca, the
        // video it was opened with.
        waitFor(() -> (server.url() + "/files/video_" + tuesday.get("id") + ".mp4").equals(playing(watch)));

        // Another day of the same camera.
        row(watch, 2).performClick();
        // Row 2 leads to Monday's timelapse; the wait passes once the player has switched its
        // media item to that file.
        waitFor(() -> (server.url() + "/files/video_" + monday.get("id") + ".mp4").equals(playing(watch)));

        // Rename.
        waitFor(() -> { row(watch, 0).findViewById(R.id.btn_title).performClick(); return ShadowAlertDialog.getLatestAlertDialog() != null; });
        // The dialog is taken once the click has produced it; idling the main looper runs pending
        // posts before the text field is looked up.
        AlertDialog rename = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        app.cameras.CameraTestHelper.find(rename.getWindow().getDecorView(), EditText.class).setText("Segunda-feira");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The new title has to reach the server's record for Monday, and the dialog has to close.
        waitFor(() -> "Segunda-feira".equals(monday.get("title")) && !rename.isShowing());

        // Share the link (logged on the server).
        waitFor(() -> { row(watch, 0).findViewById(R.id.btn_share).performClick(); return shadowOf(watch).peekNextStartedActivity() != null; });
        // getNextStartedActivity removes the intent it returns, so later peeks see only activities
        // started after it; the link is in the chooser's inner intent.
        Intent chooser = shadowOf(watch).getNextStartedActivity();
        assertEquals(server.url() + "/files/video_" + monday.get("id") + ".mp4",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // The share is logged on the server as a SHARE event.
        waitFor(() -> server.events.stream().anyMatch(e -> "SHARE".equals(e.get("type"))));

        // Download: the server allows it, then the file is fetched by the download manager.
        waitFor(() -> { row(watch, 0).findViewById(R.id.btn_download).performClick();
            // Each click can add a request, so the loop stops at the first one and getRequest(0)
            // below reads it.
            return shadowOf((DownloadManager) watch.getSystemService(android.content.Context.DOWNLOAD_SERVICE)).getRequestCount() > 0; });
        DownloadManager.Request request = shadowOf((DownloadManager) watch.getSystemService(android.content.Context.DOWNLOAD_SERVICE)).getRequest(0);
        // The download manager is asked for the same file the player streams.
        assertEquals(server.url() + "/files/video_" + monday.get("id") + ".mp4", shadowOf(request).getUri().toString());

        // The timelapse's moment (the seek bar dragged to 5 s) on the camera's live timeline.
        View seeTimeline = watch.findViewById(R.id.btn_see_timeline);
        android.widget.SeekBar seekBar = watch.findViewById(R.id.seekbar_video_position);
        // The wait covers both the button being enabled and the seek bar listener being set.
        waitFor(() -> seeTimeline.isEnabled() && shadowOf(seekBar).getOnSeekBarChangeListener() != null);
        // Calls the listener directly with progress 5000 and fromUser true, as a drag would;
        // setProgress would report fromUser as false.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 5000, true);
        waitFor(() -> { seeTimeline.performClick(); return shadowOf(watch).peekNextStartedActivity() != null; });
        Intent player = shadowOf(watch).getNextStartedActivity();
        assertEquals(PlayerEasyCamActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("Porta", ((com.ellaren.domain.model.Camera2) player.getSerializableExtra("MYEASYCAMDEVICE")).getTitle());
        // 0 is the default when the extra is missing; it lies before Monday's start and fails the
        // range check below.
        long moment = player.getLongExtra("TIMESTARTNOTIFICATION", 0);
        // The moment only has to fall between Monday's start and finish, so the test does not fix
        // how the seek position maps to a time.
        assertTrue(moment >= (Long) monday.get("start") && moment <= (Long) monday.get("finish"));
    }
}
