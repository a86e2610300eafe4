/*
 * Covers what a logged-in user does from the account screens. Each test logs in through open,
 * builds the screen it needs and checks what the app wrote into the server's user map, passwords,
 * devices or feedback. Robolectric only records screen starts, so started waits for the next one
 * and consumes it, and tests build the following activity from that intent to go on. setUp adds
 * one user and stores the white-label. Tests that change the white-label or the remote
 * configuration restore them in finally and store them again.
 */
package com.ellaren.ui.activity;

import static app.cameras.CameraTestHelper.logIn;
import static app.cameras.CameraTestHelper.storeWhitelabel;
import static app.cameras.CameraTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.global.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.cameras.CameraTestHelper;
import app.data.access.TrialRepository;
import standin.BackendServer;

/** The logged-in user's account jobs: terms, profile, password, pushes, settings menu, log out, NPS. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {
    private BackendServer server;
    /**
     * The server's own map for the user, so fields the app sends can be read straight from it.
     */
    private Map<String, Object> ana;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start();
        ana = server.addUser("ana@example.com", "Secret1", "Ana");
        storeWhitelabel(server);
    }

    @After
    public void stopServer() {
        TrialRepository.renewTrial(app);
        server.stop();
    }

    /**
     * Logs in first, so every screen is built with a stored user; the activity gets no intent.
     */
    private <T extends Activity> T open(Class<T> type) throws Exception {
        logIn("ana@example.com", "Secret1");
        return Robolectric.buildActivity(type).setup().get();
    }

    /**
     * The child view at a position of recycler_config, the list shared by the profile, push
     * settings and settings menu screens.
     */
    private static View row(Activity activity, int position) {
        return CameraTestHelper.row(activity.findViewById(R.id.recycler_config), position);
    }

    /**
     * Consumes the start it returns, so successive calls give successive starts in order.
     */
    private Intent started() throws Exception {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void termsAreShownThenAccepted() throws Exception {
        Activity terms = open(TermsOfUseActivity.class);
        WebView page = terms.findViewById(R.id.txt_terms);
        // The terms are loaded into the WebView as data, which must be the server's useTerms text
        // unchanged.
        waitFor(() -> shadowOf(page).getLastLoadData() != null);
        assertEquals(server.useTerms, shadowOf(page).getLastLoadData().data);
        terms.findViewById(R.id.btn_accept).performClick();
        waitFor(terms::isFinishing);
        assertEquals(true, ana.get("didAcceptUseTerms"));
        // Accepting finishes the screen with RESULT_OK for the screen that opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
    }

    @Test
    public void profileFieldsReachTheServerUnderTheirNames() throws Exception {
        Activity profile = open(SettingsUser.class);
        // Row 1 holds the editable name and phone fields.
        View user = row(profile, 1);
        ((TextView) user.findViewById(R.id.name)).setText("Ana Maria");
        ((TextView) user.findViewById(R.id.phone)).setText("11987654321");
        profile.findViewById(R.id.save).performClick();
        waitFor(() -> "Ana Maria".equals(ana.get("name")));
        assertEquals("ana@example.com", ana.get("email"));
        assertEquals("11987654321", ana.get("phone"));
        // The nickname, not edited here, is still sent, as an empty string.
        assertEquals("", ana.get("nickname"));
    }

    @Test
    public void cancelledProfileEditIsNotSaved() throws Exception {
        Activity profile = open(SettingsUser.class);
        View bar = profile.findViewById(R.id.container_editor);
        ((TextView) row(profile, 1).findViewById(R.id.name)).setText("Ana Maria");
        waitFor(() -> bar.getTranslationY() == 0); // the save bar slid in
        profile.findViewById(R.id.cancel_editor).performClick();
        profile.findViewById(R.id.save).performClick(); // a tap on save right after cancel
        // Stops on whichever comes first, the bar leaving or the name changing, so a wrongly saved
        // edit fails the assertions instead of timing out.
        waitFor(() -> bar.getTranslationY() != 0 || !"Ana".equals(ana.get("name")));
        assertEquals("Ana", ana.get("name"));
        assertTrue(bar.getTranslationY() != 0); // the save bar slid out
        // The field itself is set back to the saved name.
        assertEquals("Ana", ((TextView) row(profile, 1).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void passwordIsChangedFromTheProfile() throws Exception {
        Activity profile = open(SettingsUser.class);
        // Row 3's label opens the password change dialog.
        row(profile, 3).findViewById(R.id.name_config).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edittext_password_old)).setText("Secret1");
        ((TextView) dialog.findViewById(R.id.edittext_password_new)).setText("Secret2");
        ((TextView) dialog.findViewById(R.id.edittext_password_confirm)).setText("Secret2");
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        waitFor(() -> "Secret2".equals(server.passwords.get(ana.get("id"))));
        // After the server has the new password, the toast shows the password_updated text.
        waitFor(() -> profile.getString(R.string.password_updated).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pushSettingsAreSaved() throws Exception {
        Activity push = open(SettingsPushNotificationActivity.class);
        row(push, 1).performClick(); // movement off
        push.findViewById(R.id.save).performClick();
        // Only movement was switched; status and all stay true.
        waitFor(() -> Boolean.FALSE.equals(ana.get("pushMovement")));
        assertEquals(true, ana.get("pushStatus"));
        assertEquals(true, ana.get("pushAll"));
    }

    @Test
    public void settingsMenuOpensEachScreenAndTheUpdate() throws Exception {
        // The version the remote configuration offers; it is set back to empty in finally so later
        // tests see no update.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("android_version_code", "10603"));
        // Turning terms of use on adds their row to the menu, the last of the five screens checked
        // below.
        server.whitelabel.put("enable_terms_of_use", true);
        storeWhitelabel(server);
        try {
            Activity home = open(BaseActivity.class);
            ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(2);
            Intent intent = started();
            Activity menu = Robolectric.buildActivity(ConfigControllerActivity.class, intent).setup().get();
            // The screen each row opens, from the top of the list.
            Class<?>[] screens = {SettingsUser.class, Mosaic.class, NotificationHistoryActivity.class,
                    SettingsPushNotificationActivity.class, TermsOfUseActivity.class};
            for (int i = 0; i < screens.length; i++) {
                row(menu, i).performClick();
                // Each click's start is consumed, so the next row's start is compared next.
                assertEquals(screens[i].getName(), started().getComponent().getClassName());
            }
            // the newer version the remote configuration names is offered
            assertTrue(menu.findViewById(R.id.btn_update).isShown());
            menu.findViewById(R.id.btn_update).performClick();
            // The update button starts a VIEW intent.
            assertEquals(Intent.ACTION_VIEW, started().getAction());
        } finally {
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("android_version_code", ""));
            server.whitelabel.put("enable_terms_of_use", false);
            storeWhitelabel(server);
        }
    }

    @Test
    public void logoutUnregistersTheDeviceClearsAndShowsLogin() throws Exception {
        // A device with the same token the app has stored, so logging out has a matching entry to
        // remove.
        server.devices.add(new java.util.HashMap<>(Map.of("firebaseToken", "token-1", "userId", ana.get("id"))));
        // commit writes synchronously, so the token is stored before login.
        app.getSharedPreferences("FCM_TOKEN", Context.MODE_PRIVATE).edit().putString("token", "token-1").commit();
        Activity home = open(BaseActivity.class);
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(2);
        Activity menu = Robolectric.buildActivity(ConfigControllerActivity.class, started()).setup().get();
        // The last row logs out.
        row(menu, ((RecyclerView) menu.findViewById(R.id.recycler_config)).getAdapter().getItemCount() - 1).performClick();
        waitFor(menu::isFinishing);
        assertTrue(server.devices.isEmpty());
        // No trial is stored any more after logout.
        assertNull(TrialRepository.getTrial(app));
        // Hands the home screen the menu's result as if the menu had returned; home answers by
        // starting AuthActivity.
        shadowOf(home).receiveResult(new Intent(home, ConfigControllerActivity.class), shadowOf(menu).getResultCode(), null);
        assertEquals(AuthActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void npsSurveyShownByTheUsersFlagIsSent() throws Exception {
        // Set on the server's user before login, so the logged-in user has the survey available.
        ana.put("isNpsSurveyAvailable", true);
        open(BaseActivity.class);
        Intent intent;
        // Skips any other starts the home screen makes until the one for NpsSurveyActivity.
        do intent = started(); while (!intent.getComponent().getClassName().equals(NpsSurveyActivity.class.getName()));
        Activity survey = Robolectric.buildActivity(NpsSurveyActivity.class, intent).setup().get();
        // Score buttons are found by their tag; tag 9 is expected to send a score of 9.
        survey.findViewById(R.id.layout_buttons).findViewWithTag("9").performClick();
        ((TextView) survey.findViewById(R.id.txt_description)).setText("Good");
        survey.findViewById(R.id.btn_ok).performClick();
        waitFor(survey::isFinishing);
        Map<String, Object> answer = server.feedback.get(0);
        assertEquals(9, answer.get("score"));
        assertEquals("Good", answer.get("scoreJustification"));
        // The stored trial's survey flag is cleared once the answer is sent.
        assertFalse(TrialRepository.getTrial(app).npsSurveyAvailable);
    }
}
