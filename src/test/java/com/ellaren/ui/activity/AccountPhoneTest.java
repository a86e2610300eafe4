/*
 * Walks the phone sign-up flow used when isPhoneRegistration is on. Launching with no user stored
 * lands on PhoneRegisterActivity, the number is masked and sent, and the code comes back through
 * an SMS consent result. The profile screen then asks for a name before the home screen follows.
 * Robolectric records started screens without running them, so next waits for each start and
 * builds that activity from its intent. The server's phoneCodes and users feed the code in and
 * show that logging in again with the same number reuses the user.
 */
package com.ellaren.ui.activity;

import static app.cameras.CameraTestHelper.row;
import static app.cameras.CameraTestHelper.started;
import static app.cameras.CameraTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.EllarenApplication;
import com.ellaren.global.R;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.data.access.TrialRepository;
import standin.BackendServer;

/** Phone sign-up: the number with its mask, the SMS code, then the profile the white-label asks for; a returning number. */
@RunWith(RobolectricTestRunner.class)
public class AccountPhoneTest {
    private BackendServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start();
        TrialRepository.renewTrial(app);
        // A static flag, so it is turned on here before launch and cleared in stopServer for later
        // tests.
        EllarenApplication.isPhoneRegistration = true;
    }

    @After
    public void stopServer() {
        TrialRepository.renewTrial(app);
        EllarenApplication.isPhoneRegistration = false;
        server.stop();
    }

    /** Waits for the app to start a screen of this type and opens it as Android would. */
    private <T extends Activity> T next(Class<T> type) throws Exception {
        // A one-element array lets the waiting lambda keep the intent that started returns for
        // this screen type.
        Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = started(type)) != null);
        // The screen is created, started and resumed from the recorded intent, so it sees the
        // extras the previous screen put in.
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    /** From the launcher (no user stored), the phone number typed and sent: the code screen. */
    private Activity sendNumber() throws Exception {
        Activity number = com.ellaren.StartApp.launch();
        assertEquals(PhoneRegisterActivity.class, number.getClass());
        TextView phone = number.findViewById(R.id.edt_cel_number);
        // Ten digits leave the send button disabled; the eleventh enables it and the field shows
        // the mask (11) 9 8765-4321.
        phone.setText("1198765432");
        assertFalse(number.findViewById(R.id.btn_send_sms).isEnabled());
        phone.setText("11987654321");
        assertEquals("(11) 9 8765-4321", phone.getText().toString());
        assertTrue(number.findViewById(R.id.btn_send_sms).isEnabled());
        number.findViewById(R.id.btn_send_sms).performClick();
        return next(PhoneCodeValidationActivity.class);
    }

    @Test
    public void phoneSignUpFromNumberToProfileThenBackAsTheSameUser() throws Exception {
        Activity validation = sendNumber();
        // phoneCodes is keyed by the bare digits, not by the masked text.
        String code = server.phoneCodes.get("11987654321");

        // the SMS arrives: its consent screen, then the message fills the code in
        shadowOf(app).grantPermissions(SmsRetriever.SEND_PERMISSION);
        // Matched by identity below, so only the request the screen starts with this very object
        // counts.
        Intent consent = new Intent("consent");
        // A successful SMS retrieval broadcast that hands the screen the consent intent to start.
        app.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent));
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        waitFor(() -> {
            // Drains every recorded start-for-result, keeping the one for this consent intent with
            // request code 2 and discarding the rest.
            for (ShadowActivity.IntentForResult i; (i = shadowOf(validation).getNextStartedActivityForResult()) != null; )
                if (i.intent == consent && i.requestCode == 2) asked[0] = i;
            return asked[0] != null;
        });
        // Answers that request with RESULT_OK and an SMS body holding the code after a text
        // prefix; the screen must fill edt_code with the code alone.
        shadowOf(validation).receiveResult(consent, Activity.RESULT_OK,
                new Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Your code: " + code));
        assertEquals(code, ((TextView) validation.findViewById(R.id.edt_code)).getText().toString());
        validation.findViewById(R.id.btn_send_code).performClick();

        // the white-label requires a name, which the new user lacks
        Activity profile = next(PhoneRegisterUserActivity.class);
        // The name field is waited for because this screen builds its form after it starts.
        waitFor(() -> profile.findViewById(R.id.edittext_name) != null);
        ((TextView) profile.findViewById(R.id.edittext_name)).setText("Caio");
        profile.findViewById(R.id.btn_send_code).performClick();
        Activity home = next(BaseActivity.class);
        // The new account is the last entry in the server's users list.
        Map<String, Object> user = server.users.get(server.users.size() - 1);
        assertEquals("Caio", user.get("name"));
        assertEquals(true, user.get("confirmedPhone"));

        // log out from the settings menu, then in again with the same number: the same user, straight home
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(2);
        Activity menu = next(ConfigControllerActivity.class);
        RecyclerView rows = menu.findViewById(R.id.recycler_config);
        // The last row of the settings list logs out.
        row(rows, rows.getAdapter().getItemCount() - 1).performClick();
        waitFor(menu::isFinishing);
        // The user count before logging in again, so a duplicate account would show up as an
        // increase.
        int count = server.users.size();
        Activity again = sendNumber();
        ((TextView) again.findViewById(R.id.edt_code)).setText(server.phoneCodes.get("11987654321"));
        // This time the code is typed in directly, with no SMS consent step.
        again.findViewById(R.id.btn_send_code).performClick();
        next(BaseActivity.class);
        assertEquals(count, server.users.size());
        // The stored trial holds the first sign-up's user id, so the same number led back to the
        // same account.
        assertEquals(user.get("id"), TrialRepository.getTrial(app).getUserId());
    }
}
