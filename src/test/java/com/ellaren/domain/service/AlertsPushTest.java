/*
 * Checks what the Firebase messaging service does with incoming pushes and new tokens. It covers
 * notifications posted to the shadowed NotificationManager, a broadcast to the open screen, a jump
 * to the login screen when the session is gone, and token registration on the BackendServer. Each
 * test gets a fresh BackendServer, started before the service is created and stopped afterwards.
 * Results are read back through Robolectric shadows, and waitFor polls for the ones that may only
 * appear later, such as the image notification and the device registration.
 */
package com.ellaren.domain.service;

import static app.cameras.CameraTestHelper.logIn;
import static app.cameras.CameraTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.ellaren.domain.interactors.LoginInteractor;
import com.ellaren.domain.model.Camera2;
import com.ellaren.domain.model.User;
import com.ellaren.ui.activity.AuthActivity;
import com.ellaren.ui.activity.NotificationInformActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AlertsPushTest {
    /**
     * Recreated for every test in setUp; tests seed users, clear sessions and read registered
     * devices through it.
     */
    private BackendServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built with Robolectric.setupService, so the service is already created before any test calls
     * onMessageReceived or onNewToken on it.
     */
    private EllarenFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        service = Robolectric.setupService(EllarenFirebaseMessagingService.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads every notification posted so far in this test from the shadowed NotificationManager;
     * the first test takes index 0 as the data message's alert.
     */
    private List<Notification> posted() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void alertIsShownInItsChannelWithItsImageAndSentToTheOpenScreen() throws Exception {
        // A data-only message with type PLATE, id 12 and title Garagem; the assertions below
        // expect the type to become the channel id and the title to appear inside the Portuguese
        // alert text.
        service.onMessageReceived(new RemoteMessage.Builder("ellaren@fcm.googleapis.com")
                .addData("type", "PLATE").addData("id", "12").addData("title", "Garagem").build());

        // Read without any waitFor, so the data message's notification must already be posted when
        // onMessageReceived returns.
        Notification alert = posted().get(0);
        assertEquals("PLATE", alert.getChannelId());
        assertEquals("Um alerta foi disparado na câmera Garagem", alert.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The same message is also broadcast with action PUSH_NOTIFICATION_RECEIVER, carrying the
        // RemoteMessage itself under NOTIFICATION_DATA so a listening screen can read its data
        // map.
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("PUSH_NOTIFICATION_RECEIVER", broadcast.getAction());
        assertEquals("Garagem", ((RemoteMessage) broadcast.getParcelableExtra("NOTIFICATION_DATA")).getData().get("title"));

        // A notification message carries its own title, text and picture.
        Bundle payload = new Bundle();
        payload.putString("gcm.n.e", "1");
        payload.putString("gcm.n.title", "Portão");
        payload.putString("gcm.n.body", "Movimento detectado");
        // The picture URL points at the BackendServer's files path, so the image fetch is served
        // by the test server.
        payload.putString("gcm.n.image", server.url() + "/files/alert.png");
        service.onMessageReceived(new RemoteMessage(payload));
        // Unlike the data message, this one is waited for: the check passes only once a second
        // notification has been posted.
        waitFor(() -> posted().size() == 2);
        // Picked by EXTRA_PICTURE rather than by index, because the data message's notification is
        // still first in the list.
        Notification withImage = posted().stream().filter(n -> n.extras.containsKey(Notification.EXTRA_PICTURE)).findFirst().get();
        assertEquals("Portão", withImage.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Movimento detectado", withImage.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void userSyncPushWithTheSessionGoneOpensTheLoginScreen() throws Exception {
        server.addUser("ana@example.com", "Secret1", "Ana");
        logIn("ana@example.com", "Secret1");
        // Clearing the server's sessions after logging in leaves the app holding a session the
        // server no longer accepts, which is the case this test exercises.
        server.sessions.clear();
        // A NotificationInformActivity is put in the foreground with an empty Camera2 under
        // MYEASYCAMDEVICE before the push arrives.
        Intent open = new Intent(app, NotificationInformActivity.class).putExtra("MYEASYCAMDEVICE", new Camera2());
        Activity screen = Robolectric.buildActivity(NotificationInformActivity.class, open).setup().get();

        // A USER_SYNC push carries no other data.
        service.onMessageReceived(new RemoteMessage.Builder("ellaren@fcm.googleapis.com").addData("type", "USER_SYNC").build());

        // peekNextStartedActivity does not consume the start, so this succeeds only when the next
        // recorded start is AuthActivity.
        waitFor(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && AuthActivity.class.getName().equals(next.getComponent().getClassName());
        });
        screen.finish();
    }

    @Test
    public void pushTokenReachesTheServerWhenAUserLogsInAfterItAndForAStoredUser() throws Exception {
        server.addUser("bia@example.com", "Secret1", "Bia");
        // With no user stored yet, the token is held back: nothing is registered on the server.
        service.onNewToken("token-before-login");
        assertTrue(server.devices.isEmpty());

        // A bare Activity serves as the LoginInteractor's context; the callback ignores both
        // outcomes because success is judged by the server's devices instead.
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        new LoginInteractor(login, new com.ellaren.domain.interactors.LoginCallback() {
            @Override
            public void onSuccess(User user) {
            }

            @Override
            public void onFailure(Object result) {
            }
        }).login("bia@example.com", "Secret1");
        // Logging in sends the token received before login, tied to the user's id.
        waitFor(() -> hasDevice("token-before-login"));

        // With the user stored, a new token goes to the server at once.
        service.onNewToken("token-renewed");
        waitFor(() -> hasDevice("token-renewed"));
    }

    /**
     * Each device entry is a map with firebaseToken and userId; a match needs both, so the same
     * token registered for another user does not count.
     */
    private boolean hasDevice(String token) {
        synchronized (server) {
            for (java.util.Map<String, Object> d : server.devices)
                if (token.equals(d.get("firebaseToken")) && d.get("userId").equals(server.user("bia@example.com").get("id")))
                    return true;
            return false;
        }
    }
}
