/*
 * A started-and-bound service that asks the fused location client for high-accuracy updates and
 * writes each fix to the Firestore "positions" document keyed by the trial user's id. onCreate
 * builds the callback and request, fetches a cached last location and registers the notification
 * channel. Clients bind through LocalBinder and call startLocationUpdates or stopLocationUpdates.
 * When all clients unbind while tracking, and not because of a configuration change, the service
 * goes foreground with a notification. That notification's cancel action re-delivers an intent
 * that makes onStartCommand stop tracking, and binding again removes the foreground state.
 */
package com.ellaren.domain.broadcasts;

import app.data.access.TrialRepository;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.ellaren.domain.model.User;
import com.ellaren.global.R;
import com.ellaren.ui.activity.BaseActivity;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.GeoPoint;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GpsService extends Service {

  /**
   * Hands bound clients in the same process the live service instance, so they call its public
   * methods directly.
   */
  public class LocalBinder extends Binder {
    public GpsService getService() {
      return GpsService.this;
    }
  }

  private static final String logTag = GpsService.class.getSimpleName();
  private Handler handler;
  private final IBinder binder = new LocalBinder();
  /**
   * Set by onConfigurationChanged and cleared on bind or rebind; while true, onUnbind skips going
   * foreground, so a client unbinding during rotation raises no notification.
   */
  private boolean configurationChanged = false;
  private NotificationManager notificationManager;
  /**
   * True between a successful start and stop of updates; onUnbind only promotes the service to
   * foreground while this holds.
   */
  private boolean tracking = false;
  private FusedLocationProviderClient locationClient;
  private LocationCallback locationCallback;
  private LocationRequest locationRequest;
  private Location lastLocation;
  private SharedPreferences preferences;
  private FirebaseFirestore firestore = null;
  /**
   * Resolved on the first send that finds a trial user and reused for the life of this instance.
   */
  private String userId = null;

  /**
   * Interval comes from getUpdateInterval and the fastest interval is half of it: the default
   * 10000 ms gives 10 s requested and 5 s fastest. It is read once here, so a changed preference
   * applies only to a new service instance. It must run before startLocationUpdates, which passes
   * locationRequest to the client.
   */
  private void createLocationRequest() {
    locationRequest = new LocationRequest();
    locationRequest.setInterval(getUpdateInterval());
    locationRequest.setFastestInterval(getUpdateInterval() / 2);
    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
  }

  /**
   * Asynchronous: the listener runs after onCreate returns. A failed task or a null result (no
   * cached fix) records a flag and shows a retry toast. A missing permission throws
   * SecurityException synchronously and is only logged.
   */
  private void requestLastLocation() {
    try {
      locationClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
        @Override
        public void onComplete(Task<Location> task) {
          if (task.isSuccessful() && task.getResult() != null) {
            lastLocation = task.getResult();
          } else {
            SharedPreferences settings = getApplicationContext().
              getSharedPreferences("ERROR_GPS", Context.MODE_PRIVATE);
            // The flag is written only the first time, so repeated failures don't rewrite the
            // preference.
            if (!settings.getBoolean("ERROR_GET_LAST", false)) {
              settings.edit().putBoolean("ERROR_GET_LAST", true).apply();
            }
            Toast.makeText(GpsService.this, R.string.error_do_retry, Toast.LENGTH_SHORT).show();
            Log.w(logTag, "Failed to get location.");
          }
        }
      });
    } catch (SecurityException se) {
      Log.e(logTag, "Lost location permission." + se);
    }
  }

  /**
   * The content intent opens BaseActivity. The cancel action restarts this service with the
   * started_from_notification extra, which onStartCommand treats as a stop request.
   */
  private Notification buildNotification() {
    final String NOTIFICATION_CHANNEL_ID = "gps_channel";
    Intent intent = new Intent(this, GpsService.class);
    intent.putExtra("com.ellaren.domain.broadcasts.started_from_notification", true);
    PendingIntent pendingIntent = PendingIntent.getActivity(
      this,
      0,
      new Intent(this, BaseActivity.class),
      PendingIntent.FLAG_IMMUTABLE);
    // FLAG_UPDATE_CURRENT keeps the extra on the existing PendingIntent with request code 0 in
    // step with this intent.
    PendingIntent servicePendingIntent = PendingIntent.getService(
      this,
      0,
      intent,
      PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    Resources localResources = getApplicationContext().getResources();
    NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
      .setContentIntent(pendingIntent)
      .addAction(0, localResources.getString(android.R.string.cancel), servicePendingIntent)
      .setContentTitle(localResources.getString(R.string.get_localization))
      .setOngoing(true)
      .setPriority(1)
      .setSmallIcon(R.drawable.ic_notification)
      .setWhen(System.currentTimeMillis());
    // Must equal the channel id registered in onCreate, or the notification has no channel to post
    // to.
    builder.setChannelId(NOTIFICATION_CHANNEL_ID);
    return builder.build();
  }

  /**
   * Reads the "timer_sender" value in milliseconds from the "timer_controller" preferences,
   * opening them lazily; a missing key yields 10000.
   */
  private int getUpdateInterval() {
    if (preferences == null) {
      preferences = getApplicationContext()
        .getSharedPreferences("timer_controller", Context.MODE_PRIVATE);
    }
    final int minInterval = 10000;
    return preferences.getInt("timer_sender", minInterval);
  }

  /**
   * Refreshes the notification only while the service is actually foreground, so no notification
   * is posted while a client is bound. It uses the same id as startForeground, so it replaces
   * rather than adds.
   */
  private void onLocationUpdate(Location location) {
    lastLocation = location;
    if (isServiceRunning(this)) {
      notificationManager.notify(12345678, buildNotification());
    }
    //-- send location to firestore
    sendPosition(location);
  }

  /**
   * A null location is ignored. With no trial user the method returns before sending and userId
   * stays null, so the lookup is retried on the next fix.
   */
  private void sendPosition(Location location) {
    if (location == null) {
      return;
    }
    try {
      if(firestore == null){
        firestore = FirebaseFirestore.getInstance();
      }
      if(userId == null){
        User user = TrialRepository.getTrial(this);
        if(user == null){
          return;
        }
        userId = String.valueOf(user.id);
      }
      Map<String, Object> updatePosition = new HashMap<>();
      GeoPoint geoPoint = new GeoPoint(location.getLatitude(), location.getLongitude());
      // The timestamp is the device clock at send time, not the fix's own time.
      updatePosition.put("last_position_date", new Timestamp(new Date()));
      updatePosition.put("location", geoPoint);
      // Update document with user id
      firestore
        .collection("positions")
        .document(userId).set(updatePosition);
    } catch (Exception e){
      SharedPreferences settings = getApplicationContext().
        getSharedPreferences("ERROR_FIREBASE", Context.MODE_PRIVATE);
      if (!settings.getBoolean("ERROR_SENDER", false)) {
        settings.edit().putBoolean("ERROR_SENDER", true).apply();
      }
    }
  }

  /**
   * On success tracking ends and the started state is dropped. On SecurityException tracking stays
   * true, so onUnbind can still go foreground.
   */
  public void stopLocationUpdates() {
    try {
      locationClient.removeLocationUpdates(locationCallback);
      tracking = false;
      stopSelf();
    } catch (SecurityException se) {
      tracking = true;
    }
  }

  public void startLocationUpdates() {
    tracking = true;
    // Marks the service as started, so it keeps running after clients unbind and can be promoted
    // to foreground.
    startService(new Intent(getApplicationContext(), GpsService.class));
    try {
      // Callbacks are delivered on the calling thread's looper.
      locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
    } catch (SecurityException se) {
      tracking = false;
    }
  }

  @Override
  public IBinder onBind(Intent paramIntent) {
    // A client is attached again, so the persistent notification is removed.
    stopForeground(true);
    configurationChanged = false;
    return binder;
  }

  @Override
  public void onConfigurationChanged(Configuration paramConfiguration) {
    super.onConfigurationChanged(paramConfiguration);
    configurationChanged = true;
  }

  /**
   * Looks for this class among running services and reports true only when its entry is flagged
   * foreground.
   */
  public boolean isServiceRunning(Context context) {
    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
      if (getClass().getName().equals(service.service.getClassName())) {
        if (service.foreground) {
          return true;
        }
      }

    return false;
  }

  @Override
  public void onCreate() {
    //-- location client
    locationClient = LocationServices.getFusedLocationProviderClient(this);
    // The client and callback are created before createLocationRequest and requestLastLocation,
    // since both depend on them.
    locationCallback = new LocationCallback() {
      @Override
      public void onLocationResult(LocationResult locationResult) {
        super.onLocationResult(locationResult);
        // A result can batch several fixes; only the newest is forwarded.
        onLocationUpdate(locationResult.getLastLocation());
      }
    };
    createLocationRequest();
    requestLastLocation();

    //-- other components
    HandlerThread handlerThread = new HandlerThread(logTag);
    handlerThread.start();
    this.handler = new Handler(handlerThread.getLooper());
    this.notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    String channelId = "gps_channel";
    String channelName = getString(R.string.app_name);
    NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
    // Clearing the sound keeps the per-fix notification refreshes silent.
    channel.setSound(null, null);
    notificationManager.createNotificationChannel(channel);
  }

  @Override
  public void onDestroy() {
    // Drops pending work, then quitSafely lets messages already due finish before the thread ends.
    handler.removeCallbacksAndMessages(null);
    handler.getLooper().quitSafely();
  }

  @Override
  public void onRebind(Intent paramIntent) {
    stopForeground(true);
    configurationChanged = false;
    super.onRebind(paramIntent);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Intents from startLocationUpdates carry no extra and just keep the service started.
    // START_NOT_STICKY means the system does not recreate the service after killing it.
    boolean startedFromNotification = intent.getBooleanExtra("com.ellaren.domain.broadcasts.started_from_notification", false);
    if (startedFromNotification) {
      stopLocationUpdates();
      stopSelf();
    }
    return START_NOT_STICKY;
  }

  @Override
  public boolean onUnbind(Intent paramIntent) {
    // Returning true makes the system call onRebind, which removes foreground again, on the next
    // bind.
    if (!configurationChanged && tracking)
      startForeground(12345678, buildNotification());
    return true;
  }
}
