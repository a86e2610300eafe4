/*
 * Runs the panic and tracking screens with the device's position coming from the platform
 * LocationManager, which Robolectric lets the test set and simulate. The DeviceLocation shadow
 * reroutes FusedLocationProviderClient's last-location and update calls to that manager's GPS
 * provider. The Config instruments the Play location package so the shadow can apply to it. setUp
 * seeds a user allowed to send location, stores the white-label, logs in, grants fine and coarse
 * location and sets the last known fix. Tests then read the server's events or the Firestore
 * positions collection.
 */
package com.ellaren.ui.activity;

import static app.cameras.CameraTestHelper.logIn;
import static app.cameras.CameraTestHelper.storeWhitelabel;
import static app.cameras.CameraTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.ellaren.domain.broadcasts.GpsService;
import com.ellaren.global.R;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.GeoPoint;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import app.data.access.TrialRepository;
import standin.BackendServer;

/** Sending my position (personal panic) and the position tracking, with the device at a known place. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountLocationTest.DeviceLocation.class, instrumentedPackages = "com.google.android.gms.location")
public class AccountLocationTest {
    private BackendServer server;
    private Map<String, Object> ana;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The fix shared by every test; setUp gives it -23.5, -46.6 and the current time and makes it
     * the GPS provider's last known location.
     */
    private final Location here = new Location(LocationManager.GPS_PROVIDER);

    /** The device's fused location: what the platform's GPS provider knows (no Play services here). */
    @Implements(value = FusedLocationProviderClient.class, isInAndroidSdk = false)
    public static class DeviceLocation {
        /**
         * The same LocationManager the test shadows, so fixes set or simulated on it reach the app
         * through this shadow.
         */
        private static LocationManager gps() {
            return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        }

        @Implementation
        protected Task<Location> getLastLocation() {
            // Completes at once with the GPS provider's last known fix, which is null if none was
            // set.
            return Tasks.forResult(gps().getLastKnownLocation(LocationManager.GPS_PROVIDER));
        }

        @Implementation
        protected Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
            // Forwards each platform fix to the fused callback as a one-location LocationResult on
            // the given looper. A minimum time and distance of 0 let every simulated fix through.
            gps().requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
                    location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location))), looper);
            // Already complete and carrying no value.
            return Tasks.forResult(null);
        }
    }

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start();
        ana = server.addUser("ana@example.com", "Secret1", "Ana");
        // Set on the server's user before logging in, so the user the app logs in as has location
        // sending allowed.
        ana.put("allowSendLocation", true);
        storeWhitelabel(server);
        logIn("ana@example.com", "Secret1");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        here.setLatitude(-23.5);
        here.setLongitude(-46.6);
        here.setTime(System.currentTimeMillis());
        // From here on, getLastLocation through the shadow returns this fix.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @After
    public void stopServer() {
        // Resets the stored trial, which logIn in setUp filled for this test.
        TrialRepository.renewTrial(app);
        server.stop();
    }

    @Test
    public void personalPanicSendsMyPosition() throws Exception {
        Activity panic = Robolectric.buildActivity(MyLocationActivity.class, new Intent("MY_LOCATION")).setup().get();
        panic.findViewById(R.id.btn_ok).performClick();
        // Waits for any event, then checks that the first one is the personal panic.
        waitFor(() -> !server.events.isEmpty());
        Map<String, Object> event = server.events.get(0);
        assertEquals("PERSONAL_PANIC", event.get("type"));
        // Coordinates reach the server as text, the decimal forms of the fix set in setUp.
        assertEquals("-23.5", event.get("latitude"));
        assertEquals("-46.6", event.get("longitude"));
    }

    @Test
    public void backBeforeTheCountdownEndsSendsNothing() throws Exception {
        // The controller is kept so the screen can be paused, stopped and destroyed after the back
        // press, as leaving it would do.
        ActivityController<MyLocationActivity> panic = Robolectric.buildActivity(MyLocationActivity.class, new Intent("MY_LOCATION")).setup();
        panic.get().onBackPressed();
        panic.pause().stop().destroy();
        // Runs any main-looper task delayed up to six seconds, so a countdown still pending would
        // have fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // the device goes on reporting where it is
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // Twenty rounds of idling the main looper and sleeping give main-thread and background
        // work time to send an event if one was still queued.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(server.events.isEmpty());
    }

    @Test
    public void trackingWritesThePositionsOfTheDevice() throws Exception {
        // Android binds the screens to the tracking service
        GpsService service = Robolectric.setupService(GpsService.class);
        // Registers the service's binder for bindService on GpsService, so a screen binding to it
        // gets this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GpsService.class), service.onBind(null));
        Robolectric.buildActivity(SettingsUser.class).setup();
        // A copy of the fix with only the latitude moved, so the longitude stays -46.6.
        Location moved = new Location(here);
        moved.setLatitude(-22.9);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(moved);
        String id = String.valueOf(ana.get("id"));
        // A one-element array lets the polling lambda hand the found point back.
        GeoPoint[] point = new GeoPoint[1];
        // Scans the positions collection for the document named by the user's id and keeps its
        // location GeoPoint once present.
        waitFor(() -> {
            for (QueryDocumentSnapshot doc : FirebaseFirestore.getInstance().collection("positions").get().getResult())
                if (doc.getId().equals(id)) point[0] = (GeoPoint) doc.getData().get("location");
            return point[0] != null;
        });
        // The moved latitude and the unchanged longitude, compared within 0.0001.
        assertEquals(-22.9, point[0].getLatitude(), 0.0001);
        assertEquals(-46.6, point[0].getLongitude(), 0.0001);
    }
}
