/*
 * Runs the account API calls against a BackendServer that is started fresh before each test and
 * stopped after it. One test signs up, logs in and checks the session, in that order. The other
 * seeds a user directly on the server and checks that a wrong password and an absent session reach
 * the callback as the app's ResponseCode values. CameraTestHelper.await turns each callback into a
 * return value.
 */
package app.api2;

import static app.cameras.CameraTestHelper.await;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.api.SessionApi;
import app.api.SignupApi;
import app.api.UserAccessApi;

import com.ellaren.domain.interactors.ResponseCode;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private BackendServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void signUpThenLogInReturnsTheCreatedUser() throws Exception {
        HashMap<String, Object> form = new HashMap<>();
        form.put("name", "Ana");
        form.put("email", "ana@example.com");
        form.put("password", "Secret1");
        // The id of the created user is compared below with the id the login returns.
        JsonNode created = (JsonNode) await(cb -> SignupApi.signup(context, form, cb));

        JsonNode user = (JsonNode) await(cb -> SessionApi.login(context, "ana@example.com", "Secret1", cb));
        assertEquals(created.get("id").asInt(), user.get("id").asInt());
        assertEquals("Ana", user.get("name").asText());
        // The session cookie of the login is sent with the next call.
        assertEquals("ana@example.com", ((JsonNode) await(cb -> UserAccessApi.checkAuthentication(context, cb))).get("email").asText());
    }

    @Test
    public void wrongPasswordAndMissingSessionComeBackAsTheAppsErrors() throws Exception {
        server.addUser("bia@example.com", "Secret1", "Bia");
        // await returns whatever reached the callback, so a failure compares directly with a
        // ResponseCode constant.
        assertEquals(ResponseCode.PASSWORD_ERROR_WRONG_PASS, await(cb -> SessionApi.login(context, "bia@example.com", "Wrong1", cb)));
        // No login has succeeded in this test, so the check runs with no session.
        assertEquals(ResponseCode.UNAUTHORIZED, await(cb -> UserAccessApi.checkAuthentication(context, cb)));
    }
}
