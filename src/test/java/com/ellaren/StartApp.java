/*
 * Screens are followed through the intents Robolectric records. start builds the activity named by
 * an intent, and if that activity finishes after starting another, start builds that one in turn.
 * launch waits for one of three views to appear, and logIn waits for the login screen to finish.
 * write lets the looper run for a second, then saves the decor view as a PNG and writes an
 * indented dump of the view tree.
 */
package com.ellaren;

import static app.cameras.CameraTestHelper.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellaren.global.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.BackendServer;

/**
 * The start command (README, "Start"): the backend stand-in, then the app from its manifest (the
 * Application, then the launcher activity as Android starts it); with -Dlogin=e-mail:password it also
 * logs in through the login screen. Writes target/start.png and target/start.txt (the view tree).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start();
        try {
            Activity screen = launch();
            String login = System.getProperty("login");
            if (login != null) {
                // Splits at the first colon only, so the password may contain colons. The value
                // must hold at least one colon for credentials[1] to exist.
                String[] credentials = login.split(":", 2);
                // Seeds the user on the server so the typed credentials can succeed; the display
                // name is fixed.
                server.addUser(credentials[0], credentials[1], "Ana");
                screen = logIn(screen, credentials[0], credentials[1]);
            }
            write(screen, "target/start");
        } finally {
            server.stop();
        }
    }

    /** Starts the launcher activity as Android does and follows the screens it hands over to at once. */
    public static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // Resolves the manifest's launcher activity; its class name is then set on the intent so
        // start can build it.
        ResolveInfo launcher = context.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(context, launcher.activityInfo.name);
        Activity activity = start(intent);
        // Launch is done once the e-mail login field, the phone-number field or the home bottom
        // navigation exists.
        waitFor(() -> activity.findViewById(R.id.edittext_email) != null || activity.findViewById(R.id.edt_cel_number) != null
                || activity.findViewById(R.id.bottom_navigation) != null);
        return activity;
    }

    /** Types the credentials into the login screen, presses its button and returns the screen it opens. */
    public static Activity logIn(Activity auth, String email, String password) throws Exception {
        ((TextView) auth.findViewById(R.id.edittext_email)).setText(email);
        ((TextView) auth.findViewById(R.id.edittext_password)).setText(password);
        auth.findViewById(R.id.login).performClick();
        // The login screen finishes after it starts the next screen, whose recorded intent is
        // built next.
        waitFor(auth::isFinishing);
        return start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static Activity start(Intent intent) throws Exception {
        // setup() runs the activity's create, start and resume steps, with the intent passed in as
        // the activity's own.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A screen that finished at once and started another hands over to it; the recursion
        // follows any chain of such hand-offs.
        return activity.isFinishing() && next != null ? start(next) : activity;
    }

    private static void write(Activity activity, String path) throws Exception {
        // One second of main-looper time lets pending layout and posted work run before drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = activity.getWindow().getDecorView();
        // At xhdpi, 2 pixels per dp, the 360x640 dp screen set by the qualifiers is 720x1280
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(path + ".png"); PrintWriter text = new PrintWriter(new File(path + ".txt"))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            dump(root, "", text);
        }
        System.out.println("start: " + activity.getClass().getSimpleName() + " -> " + path + ".png, " + path + ".txt");
    }

    private static void dump(View view, String indent, PrintWriter out) {
        String id = "";
        try {
            // Only positive ids are looked up. An id with no resource entry throws, and that view
            // is then listed without a name.
            if (view.getId() > 0) id = " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException generated) {
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Each line gives the class, the #id, the quoted text, a hidden mark, then left,top and
        // width x height, for example TextView #title "Hi" [0,48 720x96].
        out.println(indent + view.getClass().getSimpleName() + id + text + (view.isShown() ? "" : " (hidden)")
                + " [" + view.getLeft() + "," + view.getTop() + " " + view.getWidth() + "x" + view.getHeight() + "]");
        // A hidden group gets its own line, but its children are not dumped.
        if (view instanceof ViewGroup && view.isShown())
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) dump(((ViewGroup) view).getChildAt(i), indent + "  ", out);
    }
}
