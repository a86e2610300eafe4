/*
 * Receives Firebase Cloud Messaging pushes and device tokens, turns each push into an Android
 * notification, and keeps the app's notification channels set up. onMessageReceived passes the
 * message to showNotification. That method loads an optional image through Glide and then posts
 * one of two kinds of notification. A message with a notification payload goes to a fixed channel;
 * a data-only message goes to a channel chosen from its "type" key through getChannelForType and
 * showChannelNotification. createNotificationChannels first runs a one-time cleanup of earlier
 * channels and then creates any typed channel that is missing, calling showChannelNotification
 * with no builder. onNewToken and registerStoredToken share the "FCM_TOKEN" preferences, a stored
 * token plus a "sent_to_server" flag, so the device is registered with the server until one
 * request succeeds.
 */
package com.ellaren.domain.service;

import app.data.access.ProfileRepository;
import app.data.access.TrialRepository;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ellaren.core.view.Utils;
import com.ellaren.domain.model.User;
import com.ellaren.global.R;
import com.ellaren.utils.WhiteLabelUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;

import app.api.DeviceApi;

import app.api2.ApiResponseHandler;

/**
 * Every member except the two Firebase callbacks is static, so channels can be created and
 * notifications posted with any Context, without a service instance.
 */
public class EllarenFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Glide request manager shared by all showNotification calls; it is built from the Context of
     * the first call that reaches the image step and reused after that.
     */
    private static RequestManager imageRequestManager = null;

    /**
     * Maps a push type to a channel id, a display name and an importance. The two panic types and
     * GENERIC get IMPORTANCE_HIGH; the other types get IMPORTANCE_DEFAULT. Unknown types fall to
     * the default case, so a type of "default_channel_id" returns the GENERIC channel. The result
     * is not registered here, and a null type makes the string switch throw a
     * NullPointerException.
     */
    public static NotificationChannel getChannelForType(
            Context context,
            NotificationManager notificationManager,
            String type
    ) {
        switch (type) {
            case "GENERIC":
                return getOrCreateChannel(
                        notificationManager,
                        "GENERIC",
                        context.getResources().getString(R.string.notification_default),
                        NotificationManager.IMPORTANCE_HIGH
                );
            case "CAMERA_PANIC":
                return getOrCreateChannel(
                        notificationManager,
                        "CAMERA_PANIC",
                        context.getResources().getString(R.string.notification_panic),
                        NotificationManager.IMPORTANCE_HIGH
                );
            case "PERSONAL_PANIC":
                return getOrCreateChannel(
                        notificationManager,
                        "PERSONAL_PANIC",
                        context.getResources().getString(R.string.notification_personal_panic),
                        NotificationManager.IMPORTANCE_HIGH
                );
            // PLATE and CAMERA_STATUS both use the notification_status string, so the two channels
            // show the same name in the system settings.
            case "PLATE":
                return getOrCreateChannel(
                        notificationManager,
                        "PLATE",
                        context.getResources().getString(R.string.notification_status),
                        NotificationManager.IMPORTANCE_DEFAULT
                );
            case "HIGH_VELOCITY":
                return getOrCreateChannel(
                        notificationManager,
                        "HIGH_VELOCITY",
                        context.getResources().getString(R.string.notification_velocity),
                        NotificationManager.IMPORTANCE_DEFAULT
                );
            case "OBJECT_DETECTION":
                return getOrCreateChannel(
                        notificationManager,
                        "OBJECT_DETECTION",
                        context.getResources().getString(R.string.notification_detection),
                        NotificationManager.IMPORTANCE_DEFAULT
                );
            case "PERSON_DETECTION":
                return getOrCreateChannel(
                        notificationManager,
                        "PERSON_DETECTION",
                        context.getResources().getString(R.string.notification_person),
                        NotificationManager.IMPORTANCE_DEFAULT
                );
            case "FACIAL":
                return getOrCreateChannel(
                        notificationManager,
                        "FACIAL",
                        context.getResources().getString(R.string.notification_facial),
                        NotificationManager.IMPORTANCE_DEFAULT
                );
            case "CHAT_MESSAGE":
                return getOrCreateChannel(
                        notificationManager,
                        "CHAT_MESSAGE",
                        context.getResources().getString(R.string.notification_message),
                        NotificationManager.IMPORTANCE_DEFAULT
                );
            case "CAMERA_STATUS":
                return getOrCreateChannel(
                        notificationManager,
                        "CAMERA_STATUS",
                        context.getResources().getString(R.string.notification_status),
                        NotificationManager.IMPORTANCE_DEFAULT
                );
            case "CAMERA_MOVEMENT":
                return getOrCreateChannel(
                        notificationManager,
                        "CAMERA_MOVEMENT",
                        context.getResources().getString(R.string.cameras),
                        NotificationManager.IMPORTANCE_DEFAULT
                );
            case "CAMERA_MOVEMENT_ZOWEE":
                return getOrCreateChannel(
                        notificationManager,
                        "CAMERA_MOVEMENT_ZOWEE",
                        context.getResources().getString(R.string.notification_movement_zowee),
                        NotificationManager.IMPORTANCE_DEFAULT
                );
            case "CAMERA_TIMELAPSE":
                return getOrCreateChannel(
                        notificationManager,
                        "CAMERA_TIMELAPSE",
                        context.getResources().getString(R.string.notification_time_lapse),
                        NotificationManager.IMPORTANCE_DEFAULT
                );
            case "CAMERA_DOWNLOAD":
                return getOrCreateChannel(
                        notificationManager,
                        "CAMERA_DOWNLOAD",
                        context.getResources().getString(R.string.notification_video_download),
                        NotificationManager.IMPORTANCE_DEFAULT
                );
            default:
                return getOrCreateChannel(
                        notificationManager,
                        "GENERIC",
                        context.getResources().getString(R.string.notification_default),
                        NotificationManager.IMPORTANCE_HIGH
                );
        }
    }

    /**
     * Puts the channel id before the tag, so formatChannelTag("abc", "PLATE") gives "PLATE:abc".
     * Through string concatenation a null argument becomes the text "null".
     */
    public static String formatChannelTag(String tag, String channelID) {
        return channelID+":"+tag;
    }

    // Deletes the old channels only once; CONTROLLER == 7 marks it as done
    private static void deleteLegacyChannels(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("DELETE_NOTIFICATION", Context.MODE_PRIVATE);

        // On first launch the key is absent and getInt returns the fallback 0, so the cleanup
        // runs. It keeps running on every call until 7 has been stored.
        if(sharedPreferences==null || sharedPreferences.getInt("CONTROLLER",0)!=7 ) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if(notificationManager!=null) {
                try {
                    // Deleting the group also deletes the channels inside it. The exception is
                    // swallowed so that a missing group or a platform error does not stop the
                    // channel deletes below.
                    notificationManager.deleteNotificationChannelGroup("MOVEMENT");
                } catch(Exception ignored) {}

                // Each of the fourteen channels that getChannelForType knows is checked and
                // deleted here. createNotificationChannels calls this method first and then
                // recreates the missing ones with the current sound and group. Android keeps a
                // channel's sound and importance fixed once it exists, so only a delete followed
                // by a recreate applies new values.
                if(notificationManager.getNotificationChannel("PERSONAL_PANIC")!=null)
                    deleteChannel(notificationManager,"PERSONAL_PANIC");

                if(notificationManager.getNotificationChannel("CAMERA_PANIC")!=null)
                    deleteChannel(notificationManager,"CAMERA_PANIC");

                if(notificationManager.getNotificationChannel("CHAT_MESSAGE")!=null)
                    deleteChannel(notificationManager,"CHAT_MESSAGE");

                if(notificationManager.getNotificationChannel("OBJECT_DETECTION")!=null)
                    deleteChannel(notificationManager,"OBJECT_DETECTION");

                if(notificationManager.getNotificationChannel("HIGH_VELOCITY")!=null)
                    deleteChannel(notificationManager,"HIGH_VELOCITY");

                if(notificationManager.getNotificationChannel("CAMERA_STATUS")!=null)
                    deleteChannel(notificationManager,"CAMERA_STATUS");

                if(notificationManager.getNotificationChannel("PLATE")!=null)
                    deleteChannel(notificationManager,"PLATE");

                if(notificationManager.getNotificationChannel("GENERIC")!=null)
                    deleteChannel(notificationManager,"GENERIC");

                if(notificationManager.getNotificationChannel("CAMERA_MOVEMENT")!=null)
                    deleteChannel(notificationManager,"CAMERA_MOVEMENT");

                if(notificationManager.getNotificationChannel("CAMERA_MOVEMENT_ZOWEE")!=null)
                    deleteChannel(notificationManager,"CAMERA_MOVEMENT_ZOWEE");

                if(notificationManager.getNotificationChannel("CAMERA_TIMELAPSE")!=null)
                    deleteChannel(notificationManager,"CAMERA_TIMELAPSE");

                if(notificationManager.getNotificationChannel("CAMERA_DOWNLOAD")!=null)
                    deleteChannel(notificationManager,"CAMERA_DOWNLOAD");

                if(notificationManager.getNotificationChannel("FACIAL")!=null)
                    deleteChannel(notificationManager,"FACIAL");

                if(notificationManager.getNotificationChannel("PERSON_DETECTION")!=null)
                    deleteChannel(notificationManager,"PERSON_DETECTION");

                // The flag is written only inside the branch where a NotificationManager was
                // available, so a run without a manager is repeated on the next call.
                if(sharedPreferences!=null) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();

                    editor.putInt("CONTROLLER", 7);

                    editor.apply();
                }
            }
        }
    }

    /**
     * Apart from the one-time cleanup, calling this again changes nothing: each channel is created
     * only when absent. The calls pass a null builder and id -1, so showChannelNotification
     * configures and registers the channel but posts nothing. The cleanup has to come first, or
     * the channels it deletes would stay missing until the next call.
     */
    public static void createNotificationChannels(Context context) {
        deleteLegacyChannels(context);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if(notificationManager!=null) {
            // The MOVEMENT group is registered before the movement channels refer to it through
            // the groupID argument of showChannelNotification.
            NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup(
                    "MOVEMENT", context.getResources().getString(R.string.notification_movement));

            notificationManager.createNotificationChannelGroup(notificationChannelGroup);

            // The panic channels use the raw "alarm" resource as their sound. If no such resource
            // exists, getRawResourceId returns 0 and the URI ends in "/0".
            if(notificationManager.getNotificationChannel("PERSONAL_PANIC")==null)
                showChannelNotification(
                        context,
                        null,
                        Uri.parse("android.resource://" + context.getPackageName() + "/"+getRawResourceId(context, "alarm")),
                        null,
                        "PERSONAL_PANIC",
                        -1,
                        null
                );

            if(notificationManager.getNotificationChannel("CAMERA_PANIC")==null)
                showChannelNotification(
                        context,
                        null,
                        Uri.parse("android.resource://" + context.getPackageName() + "/"+getRawResourceId(context, "alarm")),
                        null,
                        "CAMERA_PANIC",
                        -1,
                        null
                );

            if(notificationManager.getNotificationChannel("CHAT_MESSAGE")==null)
                showChannelNotification(
                        context,
                        null,
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                        null,
                        "CHAT_MESSAGE",
                        -1,
                        null
                );

            // CAMERA_MOVEMENT also uses the alarm sound and joins the MOVEMENT group. Apart from
            // the panic and CAMERA_MOVEMENT channels, every channel here uses the system default
            // notification sound.
            if(notificationManager.getNotificationChannel("CAMERA_MOVEMENT")==null)
                showChannelNotification(
                        context,
                        null,
                        Uri.parse("android.resource://" + context.getPackageName() + "/"+getRawResourceId(context, "alarm")),
                        null,
                        "CAMERA_MOVEMENT",
                        -1,
                        "MOVEMENT"
                );

            // CAMERA_MOVEMENT_ZOWEE is created only while ProfileRepository.isZoweeEnabled(context)
            // is true. Otherwise it stays absent and is checked again on every call.
            if(notificationManager.getNotificationChannel("CAMERA_MOVEMENT_ZOWEE")==null)
                if(ProfileRepository.isZoweeEnabled(context))
                    showChannelNotification(
                        context,
                        null,
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                        null,
                        "CAMERA_MOVEMENT_ZOWEE",
                        -1,
                        "MOVEMENT"
                );

            if(notificationManager.getNotificationChannel("OBJECT_DETECTION")==null)
                showChannelNotification(
                        context,
                        null,
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                        null,
                        "OBJECT_DETECTION",
                        -1,
                        null
                );

            if(notificationManager.getNotificationChannel("HIGH_VELOCITY")==null)
                showChannelNotification(
                        context,
                        null,
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                        null,
                        "HIGH_VELOCITY",
                        -1,
                        null
                );

            if(notificationManager.getNotificationChannel("CAMERA_STATUS")==null)
                showChannelNotification(
                        context,
                        null,
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                        null,
                        "CAMERA_STATUS",
                        -1,
                        null
                );

            if(notificationManager.getNotificationChannel("PLATE")==null)
                showChannelNotification(
                        context,
                        null,
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                        null,
                        "PLATE",
                        -1,
                        null
                );

            if(notificationManager.getNotificationChannel("CAMERA_TIMELAPSE")==null)
                showChannelNotification(
                        context,
                        null,
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                        null,
                        "CAMERA_TIMELAPSE",
                        -1,
                        null
                );

            if(notificationManager.getNotificationChannel("CAMERA_DOWNLOAD")==null)
                showChannelNotification(
                        context,
                        null,
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                        null,
                        "CAMERA_DOWNLOAD",
                        -1,
                        null
                );

            if(notificationManager.getNotificationChannel("FACIAL")==null)
                showChannelNotification(
                        context,
                        null,
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                        null,
                        "FACIAL",
                        -1,
                        null
                );

            if(notificationManager.getNotificationChannel("PERSON_DETECTION")==null)
                showChannelNotification(
                        context,
                        null,
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                        null,
                        "PERSON_DETECTION",
                        -1,
                        null
                );

            if(notificationManager.getNotificationChannel("GENERIC")==null)
                showChannelNotification(
                        context,
                        null,
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                        null,
                        "GENERIC",
                        -1,
                        null
                );
        }
    }

    /**
     * Turns the epoch milliseconds into text and drops the first four digits, so 1234567890123
     * becomes 567890123. For a 13-digit value the nine digits left stay below the int maximum of
     * 2,147,483,647, and the same id comes back only when those digits wrap, about every 11.5
     * days.
     */
    private static int generateNotificationId() {
        return Integer.parseInt(String.valueOf(new Date().getTime()).substring(4));
    }

    /**
     * The single small icon used for both the default and the typed notifications.
     */
    private static int getNotificationIcon() {
        return R.drawable.ic_notification;
    }

    /**
     * Returns the channel already registered under channelId, in which case channelName and
     * importance are ignored. Otherwise it returns a new channel that the caller must still pass
     * to createNotificationChannel. A null manager gives null, which showChannelNotification
     * treats as nothing to do.
     */
    public static NotificationChannel getOrCreateChannel(
            NotificationManager notificationManager,
            String channelId,
            String channelName,
            int importance
    ) {
        if(notificationManager==null)
            return null;

        NotificationChannel result = notificationManager.getNotificationChannel(channelId);

        if (result == null) {
            result = new NotificationChannel(channelId, channelName, importance);
        }

        return result;
    }

    /**
     * Looks up a raw resource by name in the app's own package. Resources.getIdentifier returns 0
     * when nothing matches.
     */
    public static int getRawResourceId(Context context, String resourceName) {
        return context.getResources().getIdentifier(
                    resourceName, "raw", context.getPackageName()
            );
    }

    /**
     * Returns "type:event" only when Utils.validateStringEmpty rejects neither part, otherwise
     * null. With null, showChannelNotification posts by id alone.
     */
    private static String buildTagIfValid(String event, String type) {
        if (!Utils.validateStringEmpty(event) && !Utils.validateStringEmpty(type)) {
            return formatChannelTag(event, type);
        }

        return null;
    }

    /**
     * Configura o canal do tipo informado e, havendo builder e id, mostra a notificação nele.
     */
    public static void showChannelNotification(
            Context context,
            NotificationCompat.Builder builder,
            Uri soundUri,
            String event,
            String type,
            int id,
            String groupID
    ) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // For an unknown type this step configures the GENERIC channel, while the builder still
        // receives the raw type as its channel id further down.
        NotificationChannel channel = getChannelForType(context, notificationManager, type);

        if(channel==null)
            return;

        // createNotificationChannels passes "MOVEMENT" for the two movement channels; every other
        // caller passes null, which leaves the channel outside any group.
        if(!Utils.validateStringEmpty(groupID))
            channel.setGroup(groupID);

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .build();

        // A null soundUri falls back to the default notification sound, so every channel
        // configured here plays a sound.
        channel.setSound(soundUri!=null?soundUri:RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);

        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channel.setLightColor(context.getResources().getColor(R.color.company_bg_color));
        channel.enableLights(true);
        channel.enableVibration(true);

        // The channel id is set from type after the fact, so builders made without a channel id,
        // as in showDataNotification, still post to a named channel.
        if(builder!=null)
            builder.setChannelId(type);

        if(notificationManager!=null) {
            // Registering a channel that already exists does not change its sound, lights or
            // vibration on Android. The settings above therefore take full effect only when the
            // channel is first created, or after it has been deleted, as deleteLegacyChannels
            // does.
            notificationManager.createNotificationChannel(channel);

            // An id of -1 means configure only, and posting also needs a builder. When a tag is
            // used, the tag and the id together identify the posted notification.
            if(builder!=null && id!=-1) {
                String tag = buildTagIfValid(event, type);
                if(!Utils.validateStringEmpty(tag))
                    notificationManager.notify(tag, id, builder.build());
                else
                    notificationManager.notify(id, builder.build());
            }
        }
    }

    /**
     * Mostrar uma notification semplicistica
     * @return id da notificação, ou 0 em caso de erro
     */
    public static int showNotification(Context context, RemoteMessage remoteMessage, int priority) {
        System.out.println("showNotification: "+remoteMessage.getData());

        @Nullable RemoteMessage.Notification notificationData = remoteMessage.getNotification();

        // The id is generated before any image loading, and the listeners capture it. The value
        // returned is therefore the id the notification is posted under, even when a Glide
        // callback posts it later.
        int id = generateNotificationId();

        try {

            // A message with a notification payload goes to the fixed "default_channel_id" channel
            // through showDefaultNotification. A data-only message goes to a channel chosen by its
            // type through showDataNotification.
            if (notificationData != null) {
                System.out.println("showNotification: Notificação recebida");
                // A missing title or body is replaced by a fixed Portuguese placeholder, so the
                // notification never shows empty text.
                String title = notificationData.getTitle() != null ? notificationData.getTitle() : "Título padrão";
                String body = notificationData.getBody() != null ? notificationData.getBody() : "Corpo padrão";
                String imageUrl = null;

                if (notificationData.getImageUrl() != null)
                    imageUrl = notificationData.getImageUrl().toString();

                String finalTitle = title;
                String finalBody = body;
                // id is reassigned in the catch block, so it is not effectively final, and the
                // anonymous listener needs this copy.
                int finalId = id;

                if(imageRequestManager==null)
                    imageRequestManager = Glide.with(context);

                // With no URL, or when preloadBitmap returns false, the text-only notification is
                // posted right away. Otherwise the listener posts it later, with the bitmap on
                // success or without it on failure. Returning false lets Glide continue its normal
                // handling.
                if (imageUrl == null || imageUrl.isEmpty() || !WhiteLabelUtils.preloadBitmap(imageRequestManager, imageUrl, new RequestListener<Bitmap>() {
                    @Override
                    public boolean onResourceReady(@NonNull Bitmap resource, @NonNull Object model, Target<Bitmap> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                        showNotificationWithBitmap(context, finalTitle, finalBody, finalId, priority, resource);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, @NonNull Object model, @NonNull Target<Bitmap> target, boolean isFirstResource) {
                        showNotificationWithBitmap(context, finalTitle, finalBody, finalId, priority, null);
                        return false;
                    }
                }))
                    showDefaultNotification(context, title, body, id, priority, null);//fallback
            } else { // Mensagem de dados
                System.out.println("showNotification: Mensagem de dados recebida");
                // Both values come from the data map. A missing title ends up as the text "null"
                // in the sentence built just below.
                String title = remoteMessage.getData().get("title");
                String imageUrl = remoteMessage.getData().get("imageUrl");

                String text = "Um alerta foi disparado na câmera " + title;

                if(imageRequestManager==null)
                    imageRequestManager = Glide.with(context);

                int finalId = id;

                // Same flow as the payload branch: without a usable URL the data notification is
                // posted at once with no image; otherwise a listener posts it later, with or
                // without the bitmap.
                if(imageUrl==null || imageUrl.isEmpty() || !WhiteLabelUtils.preloadBitmap(imageRequestManager, imageUrl, new RequestListener<Bitmap>() {
                    @Override
                    public boolean onResourceReady(@NonNull Bitmap resource, @NonNull Object model, Target<Bitmap> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                        showDataNotificationWithBitmap(context, text, finalId, priority, resource, remoteMessage);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, @NonNull Object model, @NonNull Target<Bitmap> target, boolean isFirstResource) {
                        showDataNotificationWithBitmap(context, text, finalId, priority, null, remoteMessage);
                        return false;
                    }
                }))
                    showDataNotification(context, text, finalId, priority, null, remoteMessage);//fallback
            }
        } catch (Exception e) {
            System.out.println("Erro ao exibir notificação: " + e);
            // 0 signals failure to the caller. It covers exceptions raised before this method
            // returns, for example while building or posting a notification that is shown at once.
            id = 0;
        }

        return id;
    }

    /**
     * Package-visible wrapper used by the Glide listener; a null image gives the text-only style.
     */
    static void showNotificationWithBitmap(Context context, String title, String body, int id, int priority, Bitmap image) {
        showDefaultNotification(context, title, body, id, priority, image);
    }

    /**
     * Package-visible wrapper used by the data-message listener; it forwards unchanged to
     * showDataNotification.
     */
    static void showDataNotificationWithBitmap(Context context, String text, int id, int priority, Bitmap image, RemoteMessage remoteMessage) {
        showDataNotification(context, text, id, priority, image, remoteMessage);
    }

    /**
     * Does nothing for a null manager and swallows any exception, so one failed delete does not
     * interrupt the run of deletes in deleteLegacyChannels.
     */
    public static void deleteChannel(NotificationManager notificationManager, String id) {
        if(notificationManager==null)
            return;

        try {
            notificationManager.deleteNotificationChannel(id);
        } catch(Exception ignored) {}
    }

    private static void showDefaultNotification(Context context, String title, String body, int id, int priority, Bitmap image) {
        // The "default_channel_id" channel is built and registered on every call. If it already
        // exists, this registration leaves its importance and sound as they were.
        NotificationChannel channel = new NotificationChannel("default_channel_id", "Notificações", NotificationManager.IMPORTANCE_HIGH);

        channel.setShowBadge(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService (Context.NOTIFICATION_SERVICE);

        if(notificationManager!=null)
            notificationManager.createNotificationChannel(channel);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default_channel_id");

        // setLights asks for 500 ms on and 5000 ms off in the brand colour. The priority is passed
        // through exactly as the caller gave it.
        builder.setSmallIcon(getNotificationIcon())
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setColor(context.getResources().getColor(R.color.company_bg_color))
                .setLights(context.getResources().getColor(R.color.company_bg_color), 500, 5000)
                .setPriority(priority);

        // With an image, the expanded view shows the big picture and hides the large icon
        // (bigLargeIcon null), while the collapsed view shows the image as the large icon. Without
        // one, BigTextStyle lets the whole body show when expanded.
        if(image!=null)
            builder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(image)
                    .bigLargeIcon((Bitmap) null)
                    .setSummaryText(body))
                    .setLargeIcon(image);
        else
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(body));

        NotificationManager manager = (NotificationManager) context.getSystemService (Context.NOTIFICATION_SERVICE);

        // Posted by id alone, so a later post with the same id replaces this notification.
        if(manager!=null)
            manager.notify(id, builder.build());
    }

    private static void showDataNotification(Context context, String text, int id, int priority, Bitmap image, RemoteMessage remoteMessage) {
        // type and id come from the data map. A missing type becomes "default_channel_id", which
        // getChannelForType later maps to GENERIC when the channel is configured.
        String type = remoteMessage.getData().get("type");
        String messageID = remoteMessage.getData().get("id");

        System.out.println("buildNotificationWithData " +type+" "+ messageID);

        if(type==null)
            type = "default_channel_id";

        // Makes sure a channel exists under the raw type, using the configured channels first, so
        // the id later given to the builder in showChannelNotification always names an existing
        // channel.
        NotificationChannel channel = new NotificationChannel(type, "Notificações Padrão", NotificationManager.IMPORTANCE_HIGH);

        channel.setShowBadge(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService (Context.NOTIFICATION_SERVICE);

        // For example, a known type such as "PLATE" gets its full channel from
        // createNotificationChannels. An unknown type, or CAMERA_MOVEMENT_ZOWEE while
        // isZoweeEnabled is false, is still missing after that call and gets the plain
        // high-importance channel built above.
        if(notificationManager!=null && notificationManager.getNotificationChannel(type)==null) {
            createNotificationChannels(context);

            if(notificationManager.getNotificationChannel(type)==null)
                notificationManager.createNotificationChannel(channel);
        }

        // No channel id is given here; showChannelNotification sets it to type just before
        // posting.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setSmallIcon(getNotificationIcon())
                .setContentText(text)
                .setAutoCancel(true)
                .setColor(context.getResources().getColor(R.color.company_bg_color))
                .setLights(context.getResources().getColor(R.color.company_bg_color), 500, 5000)
                .setPriority(priority);

        if(image!=null)
            builder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(image)
                    .bigLargeIcon((Bitmap) null)
                    .setSummaryText(text))
                    .setLargeIcon(image);
        else
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));

        // messageID is passed as the event, so when both values are present the notification is
        // posted under the tag "type:messageID", for example "PLATE:17". Without a messageID it is
        // posted by id alone.
        showChannelNotification(context, builder, null, messageID, type, id, null);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        System.out.println("onMessageReceived "+remoteMessage.getData());

        // Each push is shown with IMPORTANCE_HIGH passed as the builder priority before the
        // broadcast below is sent.
        showNotification(this, remoteMessage, NotificationManager.IMPORTANCE_HIGH);

        // The broadcast is limited to this app's package and carries the whole RemoteMessage,
        // which is Parcelable. It is sent even when showNotification returned 0.
        Intent intent = new Intent("PUSH_NOTIFICATION_RECEIVER");
        intent.setPackage(getPackageName());
        intent.putExtra("NOTIFICATION_DATA", remoteMessage);
        sendBroadcast(intent);
    }

    /**
     * Sends the token kept by onNewToken when it has not reached the server yet, as happens when
     * the token came before the user logged in. Called once a user is stored.
     */
    public static void registerStoredToken(final Context context) {
        final SharedPreferences sh = context.getSharedPreferences("FCM_TOKEN", Context.MODE_PRIVATE);
        String token = sh.getString("token", null);

        // Returns early when no token is stored or when an earlier registration already succeeded
        // for the stored token.
        if (Utils.validateStringEmpty(token) || sh.getBoolean("sent_to_server", false))
            return;

        try {
            DeviceApi.registerDevice(context, token, new ApiResponseHandler.ApiCallback() {
                @Override
                public void onFailure(Object result) {
                    //Do nothing
                }

                @Override
                public void onSuccess(Object result) {
                    // Only a success sets the flag, so after a failure the next call tries again.
                    sh.edit().putBoolean("sent_to_server", true).apply();
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);

        System.out.println("onNewToken");

        try {
            // The trial user decides whether to register right away. Without one, the token waits
            // in preferences for registerStoredToken.
            User trial = TrialRepository.getTrial(getApplicationContext());

            SharedPreferences sh = getSharedPreferences("FCM_TOKEN", Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sh.edit();

            // The new token is stored and marked unsent before the request starts, so a success
            // flag left from an older token cannot hide this one. apply updates the in-memory
            // values at once, so the success callback writes after this reset.
            editor.putString("token", token);
            editor.putBoolean("sent_to_server", false);

            editor.apply();

            if (token != null && !token.isEmpty() && trial!=null) {
                DeviceApi.registerDevice(getApplicationContext(), token, new ApiResponseHandler.ApiCallback() {
                    @Override
                    public void onFailure(Object result) {
                        //Do nothing
                    }

                    @Override
                    public void onSuccess(Object result) {
                        // Marks the token as delivered so that registerStoredToken skips it later.
                        SharedPreferences sh = getSharedPreferences("FCM_TOKEN", Context.MODE_PRIVATE);

                        SharedPreferences.Editor editor = sh.edit();

                        editor.putBoolean("sent_to_server", true);

                        editor.apply();
                    }
                });
            }
        } catch(Exception e) {
            // Any exception, whether from TrialRepository, the preferences or the registration
            // call, is printed and dropped. If it happens after the token is stored, the token
            // stays marked unsent for registerStoredToken.
            e.printStackTrace();
        }
    }
}
