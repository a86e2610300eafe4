/*
 * Checks how the app starts against a local BackendServer that holds one user. With no stored user
 * it opens the login screen, a correct login reaches the home screen with its bottom menu and
 * stored email, and an empty field or wrong password shows the app's messages. StartApp.launch and
 * StartApp.logIn drive the screens, and setup clears the stored user through TrialRepository so
 * each test starts logged out.
 */
package com.ellaren.ui.activity;

import static app.cameras.CameraTestHelper.waitFor;
import static com.ellaren.StartApp.launch;
import static com.ellaren.StartApp.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.Menu;
import android.widget.TextView;

import com.ellaren.global.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.data.access.TrialRepository;
import standin.BackendServer;

/** The app as it starts: login screen with no stored user, login to the home screen, the login's messages. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start();
        // Ana with password Secret1 is the only account; the wrong-password test tries Wrong1
        // against it.
        server.addUser("ana@example.com", "Secret1", "Ana");
        // The database outlives a test in this JVM: start with no stored user.
        TrialRepository.renewTrial(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void startShowsLoginScreenWithoutStoredUser() throws Exception {
        Activity screen = launch();
        assertTrue(screen instanceof AuthActivity);
        assertTrue(screen.findViewById(R.id.login).isShown());
    }

    @Test
    public void loginOpensHomeWithBottomMenu() throws Exception {
        Activity home = logIn(launch(), "ana@example.com", "Secret1");
        assertTrue(home instanceof BaseActivity);
        Menu menu = ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).getMenu();
        String titles = "";
        for (int i = 0; i < menu.size(); i++) titles += menu.getItem(i).getTitle() + ";";
        // Each title is followed by a semicolon, so the expected string lists all five items in
        // order.
        assertEquals("Cameras;Videos;Chat;Smart cam;More;", titles);
        assertEquals("ana@example.com", TrialRepository.getTrial(home).getEmail());
    }

    @Test
    public void emptyFieldAndWrongPasswordShowTheAppsMessages() throws Exception {
        Activity auth = launch();
        auth.findViewById(R.id.login).performClick();
        // With the email empty, tapping login shows empty_edittext as the email field's error.
        assertEquals(auth.getString(R.string.empty_edittext), ((TextInputLayout) auth.findViewById(R.id.textinput_email)).getError().toString());
        ((TextView) auth.findViewById(R.id.edittext_email)).setText("ana@example.com");
        ((TextView) auth.findViewById(R.id.edittext_password)).setText("Wrong1");
        auth.findViewById(R.id.login).performClick();
        // The wait also needs the dialog_title view, so it ends only when the latest dialog is the
        // error dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(auth.getString(R.string.password_invalid), ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        // A failed login leaves the login screen open.
        assertTrue(!auth.isFinishing());
    }
}
