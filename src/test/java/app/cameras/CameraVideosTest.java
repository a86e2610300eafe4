/*
 * Tests the videos tab against a BackendServer where Ana is logged in with camera Porta, and each
 * test adds its own videos directly to the server. openVideos switches the bottom navigation to
 * item 0 and waits until the shared RecyclerView holds MyVideosAdapter. One test opens a
 * timelapse, then deletes a recording through the confirm dialog. The other checks that a video
 * whose createdDate is null still lists with its title. stopServer resets a static tab so later
 * tests open on cameras.
 */
package app.cameras;

import static app.cameras.CameraTestHelper.logIn;
import static app.cameras.CameraTestHelper.row;
import static app.cameras.CameraTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.domain.model.Video;
import com.ellaren.global.R;
import com.ellaren.ui.activity.BaseActivity;
import com.ellaren.ui.activity.WatchMyVideos;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CameraVideosTest {
    private BackendServer server;
    private Map<String, Object> ana;
    private Map<String, Object> porta;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start();
        // logIn returns the stored user, and server.user looks up its map by e-mail, the form
        // addVideo takes.
        ana = server.user(logIn(server, "ana@example.com").getEmail());
        porta = server.addCamera("ana@example.com", "Porta", "");
    }

    @After
    public void stopServer() {
        server.stop();
        // The home screen reopens on the last tab (a static): leave it on the cameras tab.
        BaseActivity.selectedTab = 1;
    }

    @Test
    public void userSeesOpensAndDeletesHisVideos() throws Exception {
        long now = System.currentTimeMillis();
        // The recording spans one minute (60000 ms), and the timelapse below spans a full day
        // (86400000 ms).
        server.addVideo(ana, porta, "Entrega", "USER_RECORD", now - 60000, now);
        server.addVideo(ana, porta, "Dia", "AUTO_TIMELAPSE", now - 86400000, now);
        BaseActivity home = openVideos();
        RecyclerView list = home.findViewById(R.id.recycler_view_cameras);
        // A count of 2 means each video is one row, with no extra entries.
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        // Row 1 is the timelapse "Dia", as the title check shows, and row 0 is the recording.
        row(list, 1).performClick();
        Intent watch = shadowOf(home).getNextStartedActivity();
        assertEquals(WatchMyVideos.class.getName(), watch.getComponent().getClassName());
        assertEquals("Dia", ((Video) watch.getSerializableExtra("video")).getTitle());
        // The watch screen receives the list of timelapses along with the video; here that list
        // holds only "Dia".
        assertEquals(1, ((List<?>) watch.getSerializableExtra("listTimelapse")).size());

        // Deleting the recording takes effect only after the confirm dialog's positive button is
        // pressed.
        row(list, 0).findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for both the server-side deletion and the list update.
        waitFor(() -> server.videos.size() == 1 && list.getAdapter().getItemCount() == 1);
        assertEquals("Dia", server.videos.get(0).get("title"));
    }

    @Test
    public void userSeesHisVideoThatCameWithoutACreatedDate() throws Exception {
        long now = System.currentTimeMillis();
        // The map returned by addVideo is changed in place, so the server serves this video with a
        // null createdDate.
        server.addVideo(ana, porta, "Sem data", "USER_RECORD", now - 60000, now).put("createdDate", null);
        BaseActivity home = openVideos();
        RecyclerView list = home.findViewById(R.id.recycler_view_cameras);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Sem data", ((TextView) row(list, 0).findViewById(R.id.video_title)).getText().toString());
    }

    /** Opens the home screen on the videos tab, once its list holds the videos adapter. */
    private static BaseActivity openVideos() throws Exception {
        BaseActivity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(0);
        // Both tabs use recycler_view_cameras, so the adapter's type tells which tab has loaded.
        waitFor(() -> ((RecyclerView) home.findViewById(R.id.recycler_view_cameras)).getAdapter() instanceof MyVideosAdapter);
        return home;
    }
}
