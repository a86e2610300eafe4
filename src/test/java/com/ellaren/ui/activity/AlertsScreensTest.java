/*
 * Checks two small screens against a BackendServer with Ana logged in. One test turns all push
 * alerts off through the status shortcut. The other opens the camera schedule screen after the
 * server's sessions are cleared and expects to be sent to login.
 */
package com.ellaren.ui.activity;

import static app.cameras.CameraTestHelper.logIn;
import static app.cameras.CameraTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutManager;

import com.ellaren.global.R;
import com.ellaren.utils.WhiteLabelUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AlertsScreensTest {
    private BackendServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private Map<String, Object> user;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        user = server.addUser("ana@example.com", "Secret1", "Ana");
        logIn("ana@example.com", "Secret1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void statusShortcutTurnsAllPushAlertsOffOnTheServer() throws Exception {
        // A plain activity is enough as the context that registers the shortcut.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        WhiteLabelUtils.addStatusShortcut(home);
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        // The first dynamic shortcut carries the intent that launches the toggle screen.
        Intent launcher = shortcuts.getDynamicShortcuts().get(0).getIntent();

        Activity toggle = Robolectric.buildActivity(ChangeStatusNotificationActivity.class, launcher).setup().get();

        // The toggle must store pushAll = false on the server and then close itself.
        waitFor(() -> Boolean.FALSE.equals(user.get("pushAll")) && toggle.isFinishing());
        // The launcher now offers to turn them back on (labels are cut to the launcher's length).
        String label = shortcuts.getDynamicShortcuts().get(0).getLongLabel().toString();
        assertTrue(app.getString(R.string.status_notification_disable).startsWith(label));
    }

    @Test
    public void cameraScheduleWithTheSessionGoneLeadsToTheLoginScreen() throws Exception {
        Map<String, Object> cam = server.addCamera("ana@example.com", "Garagem", "");
        // Clearing the server's sessions makes the logged-in token stale before the screen makes
        // its first request.
        server.sessions.clear();

        Activity schedule = Robolectric.buildActivity(ScheduleNotificationActivity.class,
                new Intent(app, ScheduleNotificationActivity.class).putExtra(ScheduleNotificationActivity.CAMERA_ID_EXTRA, (int) cam.get("id"))).setup().get();

        waitFor(() -> {
            // Peeks on the application shadow so the start is seen whichever context launched the
            // login screen.
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && AuthActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // The schedule screen is finished by hand because the test never tears it down.
        schedule.finish();
    }
}
