/*
 * Tests the notification history screen and the screens it opens, through Robolectric against a
 * BackendServer. setUp creates a user and a camera on the server and also saves a local Camera2
 * with the same remote id, so alerts can be matched to a known camera. alert() adds server
 * notifications dated relative to NOW. openHistory() waits for the first load and then for the
 * screen's busy period. adapter() snapshots the rows, which tests compare with the server's
 * history by RowKey. Swipe tests reach the ItemTouchHelper callback by reflection and feed
 * synthetic MotionEvents through touch().
 */
package com.ellaren.ui.activity;

import static app.cameras.CameraTestHelper.logIn;
import static app.cameras.CameraTestHelper.settle;
import static app.cameras.CameraTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.data.access.ItemRepository;

import com.ellaren.domain.model.Camera2;
import com.ellaren.domain.model.NotificationHistory;
import com.ellaren.global.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

import adapters.NotificationHistoryAdapter;
import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AlertsHistoryTest {
    /**
     * Fixed base time, so alert times and the formatted row time are predictable.
     */
    private static final long NOW = 1_700_000_000_000L;
    private BackendServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private Map<String, Object> user, cam;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        user = server.addUser("ana@example.com", "Secret1", "Ana");
        cam = server.addCamera("ana@example.com", "Garagem", "");
        logIn("ana@example.com", "Secret1");
        // The user's camera list has been synced before.
        Camera2 camera = new Camera2();
        camera.setRemoteId((Integer) cam.get("id"));
        camera.setTitle("Garagem");
        ItemRepository.saveItem(app, camera);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Map<String, Object> alert(String type, int minutesAgo) {
        // The offset is computed in long arithmetic. For example minutesAgo = 3 gives NOW -
        // 180000. Every alert carries the same three-string payload, which the plate test expects
        // to see as camera "Garagem" and plate "ABC1D23".
        return server.addNotification(user, cam, type, "[\"Garagem\",\"ABC1D23\",\"Carro prata\"]", NOW - minutesAgo * 60_000L);
    }

    private NotificationHistoryActivity openHistory() throws Exception {
        // Built without an intent: the screen loads the logged-in user's history itself.
        NotificationHistoryActivity history = Robolectric.buildActivity(NotificationHistoryActivity.class).setup().get();
        waitFor(() -> !adapter(history).isEmpty());
        // The screen ignores taps and swipes for a second after a load.
        settle();
        return history;
    }

    private static java.util.List<NotificationHistory> adapter(Activity history) {
        NotificationHistoryAdapter adapter = (NotificationHistoryAdapter) ((RecyclerView) history.findViewById(R.id.recycler_history)).getAdapter();
        java.util.List<NotificationHistory> rows = new java.util.ArrayList<>();
        // Copies the rows into a new list, so callers get a snapshot and never hold the adapter's
        // own storage.
        for (int i = 0; i < adapter.getItemCount(); i++) rows.add((NotificationHistory) adapter.getItemAt(i));
        return rows;
    }

    @Test
    public void historyListsTheServersAlertsRefreshesAndLoadsMoreAtTheEnd() throws Exception {
        // Alert i is i + 1 minutes old, so the newest is 1 minute old and the oldest 25.
        for (int i = 0; i < 25; i++) alert("motionAlerts", i + 1);
        NotificationHistoryActivity history = openHistory();
        RecyclerView list = history.findViewById(R.id.recycler_history);
        // The first row must be the server's first history entry.
        assertEquals(server.history.get(0).get("RowKey"), adapter(history).get(0).getRowKey());
        // The newest row reads its alert's title, body and time.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Movement detected", ((android.widget.TextView) row.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Camera Garagem saw movement", ((android.widget.TextView) row.findViewById(R.id.txt_body)).getText().toString());
        // Uses the same pattern, including its trailing space, in the default time zone. The
        // newest alert is at NOW - 60000 ms.
        assertEquals(new java.text.SimpleDateFormat("dd/MM/yyyy - HH:mm ").format(NOW - 60_000L),
                ((android.widget.TextView) row.findViewById(R.id.txt_timer)).getText().toString());

        // Scrolling to the last loaded row must trigger further pages until all 25 alerts are
        // shown.
        list.scrollToPosition(adapter(history).size() - 1);
        waitFor(() -> adapter(history).size() == 25);

        // A panic alert at NOW becomes the newest. settle() passes the busy second before the
        // refresh is requested.
        Map<String, Object> newest = alert("panic", 0);
        settle();
        // Called directly instead of by a pull gesture, and it must bring the new alert to the
        // top.
        history.onRefresh();
        waitFor(() -> adapter(history).get(0).getRowKey().equals(newest.get("RowKey")));
    }

    @Test
    public void pullingToRefreshWhileTheScreenIsBusyStopsTheSpinner() throws Exception {
        alert("motionAlerts", 1);
        NotificationHistoryActivity history = Robolectric.buildActivity(NotificationHistoryActivity.class).setup().get();
        waitFor(() -> !adapter(history).isEmpty());
        // The pull comes within the second after the load, while the screen is still busy.
        SwipeRefreshLayout pull = history.findViewById(R.id.swipe_refresh);
        // The spinner is turned on by hand. A refresh refused while the screen is busy must still
        // turn it off.
        pull.setRefreshing(true);
        history.onRefresh();
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void swipingAnAlertAndTappingDeleteRemovesItFromTheServer() throws Exception {
        alert("motionAlerts", 1);
        Map<String, Object> gone = alert("motionAlerts", 2);
        NotificationHistoryActivity history = openHistory();
        RecyclerView list = history.findViewById(R.id.recycler_history);
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);

        ItemTouchHelper.Callback swipe = swipeCallback(list);
        // Draws row 1 swiped 400 px to the left, as during a live swipe gesture.
        swipe.onChildDraw(new Canvas(), list, row, -400f, 0f, ItemTouchHelper.ACTION_STATE_SWIPE, true);
        // Ends the gesture.
        touch(list, MotionEvent.ACTION_UP, 0, 0);
        // Drawing into a real bitmap runs the list's draw pass over the swiped row.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        // The tap lands 150 px inside the row's right edge, at its vertical middle, where the test
        // expects the delete button.
        float x = row.itemView.getRight() - 150f, y = row.itemView.getTop() + row.itemView.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_UP, x, y);

        waitFor(() -> adapter(history).size() == 1);
        // Only the swiped alert is gone from the server.
        assertTrue(server.history.stream().noneMatch(n -> n.get("RowKey").equals(gone.get("RowKey"))));
    }

    @Test
    public void tappingAnAlertOpensItsEventInThePlayerAndMarksItRead() throws Exception {
        Map<String, Object> motion = alert("motionAlerts", 3);
        NotificationHistoryActivity history = openHistory();
        RecyclerView list = history.findViewById(R.id.recycler_history);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);

        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        // Both the server record and the local row must end up marked read.
        waitFor(() -> Boolean.TRUE.equals(motion.get("Read")) && adapter(history).get(0).isRead());
        Intent player = shadowOf(history).getNextStartedActivity();
        assertEquals(PlayerEasyCamActivity.class.getName(), player.getComponent().getClassName());
        // The player is told to start at the alert's own time, 3 minutes before NOW.
        assertEquals(NOW - 3 * 60_000L, player.getLongExtra("TIMESTARTNOTIFICATION", 0));
        Camera2 device = (Camera2) player.getSerializableExtra("MYEASYCAMDEVICE");
        // A motion alert opens the player with the default notification type.
        assertEquals("DEFAULT", device.getCameraNotification().getType());
    }

    @Test
    public void tappingAPlateAlertShowsItsDetailsInThreeTabs() throws Exception {
        alert("blackListPlate", 3);
        NotificationHistoryActivity history = openHistory();
        RecyclerView list = history.findViewById(R.id.recycler_history);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent open = shadowOf(history).getNextStartedActivity();
        assertEquals(NotificationInformActivity.class.getName(), open.getComponent().getClassName());
        // Builds the details screen from the recorded intent, because Robolectric does not start
        // it.
        Activity details = Robolectric.buildActivity(NotificationInformActivity.class, open).setup().get();
        assertEquals(app.getString(R.string.plate_title), ((TextView) details.findViewById(R.id.txt_title_page)).getText().toString());
        assertEquals("Garagem", ((TextView) details.findViewById(R.id.txt_camera_desc)).getText().toString());
        assertEquals("ABC1D23", ((TextView) details.findViewById(R.id.txt_situation_desc)).getText().toString());
        ViewPager tabs = details.findViewById(R.id.view_pager);
        assertEquals(3, tabs.getAdapter().getCount());
        // The third tab's view appears only after its page is shown, so the plate field is looked
        // up after waiting.
        tabs.setCurrentItem(2, false);
        waitFor(() -> details.findViewById(R.id.txt_notification_plate) != null);
        assertEquals("ABC1D23", ((TextView) details.findViewById(R.id.txt_notification_plate)).getText().toString());
    }

    @Test
    public void filteringByTypeAndCameraShowsOnlyThoseAlerts() throws Exception {
        alert("motionAlerts", 1);
        Map<String, Object> panic = alert("panic", 2);
        alert("motionAlerts", 3);
        NotificationHistoryActivity history = openHistory();

        shadowOf(history).clickMenuItem(R.id.action_filter);
        // The filter opens the search screen for a result, and the test takes that recorded
        // intent.
        Intent open = shadowOf(history).getNextStartedActivityForResult().intent;
        NotificationSearchActivity search = Robolectric.buildActivity(NotificationSearchActivity.class, open).setup().get();
        ((android.widget.TextView) search.findViewById(R.id.search_camera)).setText("Garagem");
        ((CheckBox) search.findViewById(R.id.chk_panic)).performClick();
        search.findViewById(R.id.btn_ok).performClick();
        assertTrue(search.isFinishing());

        // Delivers the search result by hand, as the system would when the search screen finishes.
        shadowOf(history).receiveResult(open, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        // Only the panic alert on the chosen camera remains.
        waitFor(() -> adapter(history).size() == 1 && adapter(history).get(0).getRowKey().equals(panic.get("RowKey")));
    }

    /**
     * Finds the swipe helper among the list's item decorations and reads its private mCallback
     * field. This breaks if the library renames that field.
     */
    private static ItemTouchHelper.Callback swipeCallback(RecyclerView list) throws Exception {
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                return (ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i));
            }
        }
        // Reached when no ItemTouchHelper is attached to the list.
        throw new AssertionError("no swipe helper");
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time equals event time and meta state is 0. The event is recycled after dispatch
        // because obtain() draws it from a pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
