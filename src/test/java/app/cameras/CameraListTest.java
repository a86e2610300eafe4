/*
 * Drives the cameras tab of BaseActivity against a BackendServer seeded in openCamerasTab. Ana is
 * logged in and owns Porta, which lands in the smart section, and Garagem; Praca has no owner.
 * rows flattens the CameraAdapter into header texts and camera titles, so assertions compare plain
 * string lists in list order. The first test covers search, pull to refresh, and opening a player
 * through to its chat. The second renames a camera through the long-press dialog and checks the
 * server's copy.
 */
package app.cameras;

import static app.cameras.CameraTestHelper.find;
import static app.cameras.CameraTestHelper.logIn;
import static app.cameras.CameraTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import adapters.CameraAdapter;

import com.ellaren.domain.model.Camera2;
import com.ellaren.global.R;
import com.ellaren.ui.activity.BaseActivity;
import com.ellaren.ui.activity.ChatListActivity;
import com.ellaren.ui.activity.PlayerEasyCamActivity;

import java.util.ArrayList;
import java.util.Arrays;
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
public class CameraListTest {
    private BackendServer server;
    private BaseActivity home;
    private RecyclerView list;
    private Map<String, Object> porta;
    private Map<String, Object> garagem;

    @Before
    public void openCamerasTab() throws Exception {
        // The server comes first, then the login, so the session exists before the activity loads
        // its list.
        server = BackendServer.start();
        logIn(server, "ana@example.com");
        porta = server.addCamera("ana@example.com", "Porta", "ZOWEE");
        garagem = server.addCamera("ana@example.com", "Garagem", "");
        server.addCamera(null, "Praca", "");
        // Cameras are added before the activity is built, so its first load includes them.
        home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        list = home.findViewById(R.id.recycler_view_cameras);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Section headers and camera titles, in list order. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        CameraAdapter adapter = (CameraAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Camera2 camera = (Camera2) adapter.getItemAt(i);
            // An item with a header is a section header; any other item is a camera, listed by its
            // title.
            rows.add(camera.getHeader() != null ? camera.getHeader() : camera.getTitle());
        }
        return rows;
    }

    private View row(String title) {
        // The position comes from rows(), so the adapter's order decides which row is returned.
        return CameraTestHelper.row(list, rows().indexOf(title));
    }

    @Test
    public void userSeesHisSmartOwnedAndPublicCamerasAndOpensOne() throws Exception {
        // Three sections with one camera each: Porta under smart, Garagem owned by Ana, and
        // ownerless Praca under public.
        List<String> expected = Arrays.asList(home.getString(R.string.text_smart_cam), "Porta",
                home.getString(R.string.text_my_cameras), "Garagem", home.getString(R.string.text_public_cameras), "Praca");
        waitFor(() -> rows().equals(expected));

        // Search filters the list; clearing the search box shows every camera again.
        SearchView search = find(home.getWindow().getDecorView(), SearchView.class);
        // The submitted query leaves "Garagem" alone, so "gar" matches regardless of case.
        search.setQuery("gar", true);
        waitFor(() -> rows().equals(Arrays.asList("Garagem")));
        search.setQuery("", false);
        waitFor(() -> rows().equals(expected));

        // Pull to refresh brings a camera shared meanwhile and drops one deleted meanwhile; the
        // smart and public rows stay where they were.
        server.addUser("bia@example.com", "Secret1", "Bia");
        // Loja is owned by Bia and shared with Ana, so it joins Ana's own section. Its chat flag
        // is what the chat button check below relies on.
        Map<String, Object> loja = server.addCamera("bia@example.com", "Loja", "");
        loja.put("chat", true);
        server.share(loja, "ana@example.com");
        // Garagem is removed from the server's list directly, so only the refresh can reveal the
        // deletion.
        server.cameras.remove(garagem);
        ((MyCamerasFragment) home.getSupportFragmentManager().findFragmentById(R.id.myFrameLayout)).onRefresh();
        // Loja takes Garagem's place in the middle section; indexes 0, 2 and 4 reuse the header
        // strings.
        List<String> refreshed = Arrays.asList(expected.get(0), "Porta", expected.get(2), "Loja", expected.get(4), "Praca");
        waitFor(() -> rows().equals(refreshed));

        // Loja has a chat group: the player opened from the list opens its chat.
        CameraTestHelper.storeWhitelabel(server);
        row("Loja").performClick();
        // The player starts asynchronously, so the test waits for an intent to exist before taking
        // it.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayerEasyCamActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("Loja", ((Camera2) player.getSerializableExtra("MYEASYCAMDEVICE")).getTitle());
        // Gives every media source a media info with zero duration and no preparation delay before
        // the player screen is built from the intent.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(0, 0));
        PlayerEasyCamActivity screen = Robolectric.buildActivity(PlayerEasyCamActivity.class, player).setup().get();
        View chat = screen.findViewById(R.id.chat);
        // isShown also checks the parents, so the chat button must be on screen as well as
        // enabled.
        assertTrue(chat.isShown() && chat.isEnabled());
        chat.performClick();
        assertEquals(ChatListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ownerRenamesHisSmartCameraFromTheList() throws Exception {
        // Porta's row has to exist in the list before it can be long-pressed.
        waitFor(() -> rows().contains("Porta"));
        row("Porta").performLongClick();
        // Item 0 of the long-press menu opens the rename dialog, which appears once the looper
        // runs.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        // The new name goes into the first EditText found in the dialog.
        find(rename.getWindow().getDecorView(), EditText.class).setText("Entrada");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Passes only when both the server's camera map and the refreshed list show the new title.
        waitFor(() -> "Entrada".equals(porta.get("title")) && rows().contains("Entrada"));
    }
}
