/*
 * Launches the app through StartApp.launch against a fresh BackendServer and drives the login
 * screen's views by id. It then checks the effect on the server's users, passwords and recovery
 * tokens and on the profile the app stored. Fragments inside the login screen are reached through
 * page and find, which wait until the wanted fragment and its view exist. White-label settings
 * come from the server and are stored by the app, so tests that change them put the server's
 * values back in finally and store them again. The static isWhiteLabel flag is reset after each
 * test.
 */
package com.ellaren.ui.activity;

import static app.cameras.CameraTestHelper.storeWhitelabel;
import static app.cameras.CameraTestHelper.waitFor;
import static com.ellaren.StartApp.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.ellaren.global.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.data.access.ProfileRepository;
import app.data.access.TrialRepository;
import app.fragment.RegisterFragment;
import app.fragment.SignupFieldsFragment;
import standin.BackendServer;

/** The login screen's account jobs: sign-up, password recovery and reset, the white-label check. */
@RunWith(RobolectricTestRunner.class)
public class AccountAuthTest {
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start();
        TrialRepository.renewTrial(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        // isWhiteLabel is a static field, so a value set by one test would otherwise carry into
        // every later test in the same process.
        com.ellaren.EllarenApplication.isWhiteLabel = false;
        server.stop();
    }

    /**
     * Waits until a fragment of the type is attached and has created its view, then looks it up
     * again to return that view.
     */
    private static View page(FragmentActivity activity, Class<? extends Fragment> type) throws Exception {
        waitFor(() -> find(activity, type) != null && find(activity, type).getView() != null);
        return find(activity, type).getView();
    }

    /**
     * Searches the activity's fragments and one level of their child fragments, returning the
     * first instance of the type. Deeper nesting is not searched, and the result is null while no
     * such fragment is attached.
     */
    private static Fragment find(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
            for (Fragment page : f.getChildFragmentManager().getFragments()) if (type.isInstance(page)) return page;
        }
        return null;
    }

    @Test
    public void signUpFillsTheFieldsTheWhiteLabelAsksFor() throws Exception {
        // the white-label asks for a name, a CPF and a CEP (required) and a phone (optional), nothing else
        Object rules = server.whitelabel.put("signup_fields", Map.of("signup_name", "required", "signup_phone", "enable",
                "signup_cpf", "required", "signup_cep", "required"));
        // rules holds the signup_fields value that put replaced, possibly null, so the finally
        // block can restore it exactly.
        try {
            // launch returns the first screen; sign-up needs it as a FragmentActivity to reach its
            // fragments.
            FragmentActivity auth = (FragmentActivity) launch();
            ((SmartTabLayout) auth.findViewById(R.id.smart_tab_layout)).getTabAt(1).performClick();
            // Tab 1 was clicked to reach registration; page waits for RegisterFragment to be
            // attached with its view.
            View form = page(auth, RegisterFragment.class);
            ((TextView) form.findViewById(R.id.edittext_name)).setText("Bia");
            ((TextView) form.findViewById(R.id.edittext_email)).setText("bia@example.com");
            ((TextView) form.findViewById(R.id.edittext_password)).setText("Secret1");
            // Submitting name, email and password leads to the extra-fields fragment that the
            // white-label's rules shape.
            form.findViewById(R.id.register).performClick();
            View fields = page(auth, SignupFieldsFragment.class);
            // Phone is set to enable in the rules, so it is shown; RG is absent from the rules, so
            // its field is gone.
            assertEquals(View.VISIBLE, fields.findViewById(R.id.input_phone).getVisibility());
            assertEquals(View.GONE, fields.findViewById(R.id.input_rg).getVisibility());
            ((TextView) fields.findViewById(R.id.edittext_name)).setText("Bia");
            ((TextView) fields.findViewById(R.id.edittext_phone)).setText("11987654321");
            ((TextView) fields.findViewById(R.id.edittext_cpf)).setText("52998224725");
            ((TextView) fields.findViewById(R.id.edittext_cep)).setText("01310100");
            fields.findViewById(R.id.register_signup).performClick();
            // The login screen finishing marks the end of sign-up; only then are the server's
            // records read.
            waitFor(auth::isFinishing);
            Map<String, Object> user = server.user("bia@example.com");
            assertEquals("Bia", user.get("name"));
            // The server receives the masked forms: 11987654321 becomes (11) 9 8765-4321,
            // 52998224725 becomes 529.982.247-25 and 01310100 becomes 01.310-100.
            assertEquals("(11) 9 8765-4321", user.get("phone"));
            assertEquals("529.982.247-25", user.get("cpf"));
            assertEquals("01.310-100", user.get("cep"));
            // Passwords are kept apart from the user map, keyed by the user's id.
            assertEquals("Secret1", server.passwords.get(user.get("id")));
        } finally {
            // the stored white-label outlives the test: leave the stand-in's default one
            server.whitelabel.put("signup_fields", rules);
            // Restoring the server's map alone is not enough: the app's stored copy is refreshed
            // from it too.
            storeWhitelabel(server);
        }
    }

    @Test
    public void recoverByEmailThenSetANewPasswordFromTheLink() throws Exception {
        Map<String, Object> ana = server.addUser("ana@example.com", "Secret1", "Ana");
        Activity auth = launch();
        // The recovery link on the login screen opens a dialog that asks for the email.
        auth.findViewById(R.id.recovery_password).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edittext_email)).setText("ana@example.com");
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        // recoveryTokens maps token to email; seeing this address among the values shows the
        // request reached the server.
        waitFor(() -> server.recoveryTokens.containsValue("ana@example.com"));
        // Only one recovery was requested, so the first key is this user's token.
        String token = server.recoveryTokens.keySet().iterator().next();

        // Opens ChangePassActivity as a VIEW intent whose URI carries the token in the token query
        // parameter of the newPassword path.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://service.example/newPassword?token=" + token));
        // Set before the screen is built, so its setup already runs in white-label mode;
        // stopServer clears it.
        com.ellaren.EllarenApplication.isWhiteLabel = true;
        Activity screen = Robolectric.buildActivity(ChangePassActivity.class, link).setup().get();
        // white-label on: the focused hint takes the stored colour
        assertEquals(0xFF1565C0, ((com.google.android.material.textfield.TextInputLayout) screen.findViewById(R.id.txt_new_pass)).getHintTextColor().getDefaultColor());
        ((TextView) screen.findViewById(R.id.edt_new_pass)).setText("Newpass2");
        ((TextView) screen.findViewById(R.id.edt_repeat_pass)).setText("Newpass2");
        screen.findViewById(R.id.btn_change_password).performClick();
        // The alert dialog after submitting is taken as the sign the request has finished before
        // the stored password is checked.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Newpass2", server.passwords.get(ana.get("id")));
    }

    @Test
    public void sessionCheckStoresTheWhiteLabelTheScreensRead() throws Exception {
        // has_register false should leave the login screen without its sign-up tab.
        server.whitelabel.put("mobile_color_android", "#2E7D32");
        server.whitelabel.put("has_register", false);
        try {
            Activity auth = launch();
            // The colour comes back exactly as the server sent it, showing launch stored the
            // white-label before the screen was shown.
            assertEquals("#2E7D32", ProfileRepository.getProfile(auth).getMobileColorPrimary());
            // no sign-up tab when the white-label has no registration
            assertEquals(1, ((ViewPager) auth.findViewById(R.id.view_pager)).getAdapter().getCount());
            // The login form is still shown although it is the only page.
            assertTrue(auth.findViewById(R.id.login).isShown());
        } finally {
            // the stored white-label outlives the test: leave the stand-in's default one
            server.whitelabel.put("has_register", true);
            storeWhitelabel(server);
        }
    }
}
