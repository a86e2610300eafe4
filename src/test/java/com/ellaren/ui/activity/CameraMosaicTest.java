/*
 * Drives the dashboard list under Robolectric from search to live grid to player. A backend is
 * started and logged into, with two cameras spread over two dashboards. A search narrows the list
 * to one dashboard, and its row must start the grid screen carrying that dashboard. Tapping the
 * first tile of that grid must then start the player for the dashboard's first camera. Each step
 * polls with waitFor for the asynchronous list change or activity start before asserting, and the
 * backend is stopped after the test.
 */
package com.ellaren.ui.activity;

import static app.cameras.CameraTestHelper.find;
import static app.cameras.CameraTestHelper.logIn;
import static app.cameras.CameraTestHelper.row;
import static app.cameras.CameraTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.alvobex.controller.CameraView;
import com.ellaren.domain.model.Camera2;
import com.ellaren.domain.model.CameraGroup;
import com.ellaren.global.R;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CameraMosaicTest {
    /**
     * Assigned inside the test rather than in a setup method, so stopServer depends on the test
     * having reached its first line.
     */
    private BackendServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void userFiltersDashboardsAndWatchesOneInAGrid() throws Exception {
        server = BackendServer.start();
        logIn(server, "ana@example.com");
        Map<String, Object> porta = server.addCamera("ana@example.com", "Porta", "");
        Map<String, Object> garagem = server.addCamera("ana@example.com", "Garagem", "");
        // "Casa" gets both cameras and "Loja" only Porta, so a search for "cas" can tell them
        // apart.
        server.addDashboard("Casa", 1, porta, garagem);
        server.addDashboard("Loja", 1, porta);
        Mosaic mosaic = Robolectric.buildActivity(Mosaic.class).setup().get();
        RecyclerView groups = mosaic.findViewById(R.id.recycler_default);
        // Both dashboards must be listed before searching, so the later drop to a single row shows
        // the filter at work.
        waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getItemCount() == 2);

        mosaic.findViewById(R.id.action_search).performClick();
        // Submitting "cas" (the second argument) keeps "Casa" and drops "Loja".
        find(mosaic.getWindow().getDecorView(), SearchView.class).setQuery("cas", true);
        waitFor(() -> groups.getAdapter().getItemCount() == 1);
        row(groups, 0).performClick();

        // Under Robolectric the click only records the start request, so the intent is read back
        // from the shadow instead of a running screen.
        Intent grid = shadowOf(mosaic).getNextStartedActivity();
        assertEquals(MosaicActivity.class.getName(), grid.getComponent().getClassName());
        // The dashboard travels as a serializable extra under "MOSAIC_ITEM"; a size of two
        // confirms it is the Casa group with both cameras.
        CameraGroup casa = (CameraGroup) grid.getSerializableExtra("MOSAIC_ITEM");
        assertEquals("Casa", casa.getTitle());
        assertEquals(2, casa.getCameras().size());

        // The grid shows one live tile per camera; tapping one opens that camera.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(0, 0));
        // The grid is built from the very intent the list produced, so it receives the same
        // extras.
        MosaicActivity tiles = Robolectric.buildActivity(MosaicActivity.class, grid).setup().get();
        // find takes the first CameraView under the grid layout, which the final assertion expects
        // to be Porta, the first camera added to Casa.
        CameraView tile = find(tiles.findViewById(R.id.linear_master_mosaic), CameraView.class);
        View picture = tile.findViewById(R.id.container);
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point make a tap on the tile's picture
        // container.
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // peek leaves the intent queued, so getNextStartedActivity below still returns it.
        waitFor(() -> shadowOf(tiles).peekNextStartedActivity() != null);
        Intent player = shadowOf(tiles).getNextStartedActivity();
        assertEquals(PlayerEasyCamActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("Porta", ((Camera2) player.getSerializableExtra("MYEASYCAMDEVICE")).getTitle());
    }
}
