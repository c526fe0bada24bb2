package com.ixlalix.operations.services.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixlalix.operations.MainActivity;
import com.ixlalix.operations.api.ServiceApi;
import com.ixlalix.operations.core.AppManager;
import com.ixlalix.operations.core.EventRecorder;
import com.ixlalix.operations.eudr.R;
import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.StringUtil;

import java.util.Map;

/**
 * Receives Firebase pushes: messages with a title or body are shown as notifications, and
 * data-only messages go to the sync layer.
 */
public class FCMMessagingService extends FirebaseMessagingService {
    private static final String tag = FCMMessagingService.class.getSimpleName();

    // ======================================================================= //
    //      S tatic M ethods
    // ======================================================================= //

    /**
     * retrieve the curren token from firebase (if there is one) and requests a new one if there is not a current token
     */
    public static void fetchToken() {
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        Task<String> handleToken = messaging.getToken();
        // Runs asynchronously. On failure it only logs and leaves the stored token unchanged.
        handleToken.addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.w(tag, "Fetching FCM registration token failed", task.getException());
                    return;
                }
                String token = task.getResult();
                // An empty token is never saved, so the previously stored token stays.
                if(!StringUtil.isEmpty(token)){
                    try {
                        AppManager.getInstance().getCloudSettings().setFirebaseToken(token);
                        String msg = "Firebase token: " + token;
                    } catch (ClientException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Displays a notification
     *
     * @param title title
     * @param text text
     * @param dataBundle data bundle received in the message
     */
    private void showNotification(String title, String text, Bundle dataBundle) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage("com.ixlalix.operations");
        // dataBundle must not be null here; onMessageReceived creates an empty bundle before
        // calling.
        intent.putExtras(dataBundle);
        // Notifying with an id that is already shown replaces that notification, so this id
        // decides whether pushes stack or overwrite each other. As the request code it keeps each
        // notification's PendingIntent, and so its data, apart from the others'.
        int notificationId = AppManager.getInstance().nextRandom();
        // FLAG_ONE_SHOT lets the intent fire once. A mutability flag is required for
        // PendingIntents from Android 12 on.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_stat_notification)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(notificationId, notificationBuilder.build());
    }


    /**
     * unregisters the app device from the firebase cloud messaging
     */
    public static void unregisterToken() {
        // The local copy is cleared first. If setFirebaseToken throws, deleteToken is never called.
        try {
            // remove from local settings
            AppManager.getInstance().getCloudSettings().setFirebaseToken(null);
            // delete token
            FirebaseMessaging.getInstance().deleteToken();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ======================================================================= //
    //      P rivate M ethods
    // ======================================================================= //


    /**
     * Extracts the data bundle
     *
     * @param message notification or data message
     * @return data or null
     */
    private Bundle getDataBundle(RemoteMessage message){
        // Returns null rather than an empty bundle when there is no data, so callers must handle
        // null.
        Bundle dataBundle = null;
        Map<String, String> msgData = message.getData();
        if (msgData != null && !msgData.isEmpty()) {
            dataBundle = new Bundle();
            for(Map.Entry<String, String> entry : msgData.entrySet()) {
                dataBundle.putString(entry.getKey(), entry.getValue());
            }
        }
        return dataBundle;
    }

    /**
     * extracts the app id from the message
     *
     * @param message notification or data message
     * @return id or null
     */
    private Integer getAppId(RemoteMessage message){
        Integer appId = null;
        Map<String, String> msgData = message.getData();
        if (msgData != null && !msgData.isEmpty()) {
            try{
                if(msgData.containsKey("#appid")) {
                    // A non-numeric "#appid" gives null, the same as a missing one, and the push
                    // is then not processed.
                    appId = Integer.valueOf(msgData.get("#appid"));
                }
            } catch (NumberFormatException nfe){
                // ignore
            }
        }
        return appId;
    }


    /**
     * extracts the user from the message data
     *
     * @param message notification or data message
     * @return user or null
     */
    private String getUser(RemoteMessage message){
        String user = null;
        Map<String, String> msgData = message.getData();
        if (msgData != null && !msgData.isEmpty()) {
            user = msgData.get("#user");
        }
        return user;
    }


    /**
     * This method tries to store the event, if the app is running. If not it switches to processing context
     *  and fetches the sync-log.
     *
     * @param appId app id to filter
     * @param timestamp  of push message
     * @param msgData message data map
     */
    private void handlePush(Integer appId, String user, Long timestamp, Map<String, String> msgData) {
        AppManager appManager = AppManager.getInstance();
        EventRecorder recorder = appManager.getSessionState();
        // tryRecordEvent only runs when a recorder exists. If it accepts the event nothing more is
        // done; otherwise the push is processed through the sync layer.
        if(recorder == null || !recorder.tryRecordEvent(appId, timestamp, msgData)){
            // init in background mode and process push in background mode
            if (recorder == null) {
                try {
                    // init in head-less process
                    appManager.initBackground(getApplicationContext());
                } catch (Exception e){
                    Log.e(tag, "Exception in handling Push messages: " + e.getMessage());
                    // If background init fails, the push is dropped and the finally block below is
                    // never reached.
                    return;
                }
            }
            try{
                // The user's databases are named after the username.
                String username = appManager.getCloudSettings().getUsername();
                ServiceApi cloudService = appManager.getDataAccess();
                // Without a current user, the push is dropped without a log entry.
                if(!StringUtil.isEmpty(username) && (StringUtil.isEmpty(user) || user.equalsIgnoreCase(username))) {
                    // make sure app is selected while we synchronize, since might wasn't selected in head-less mode
                    boolean isSelectedApp = cloudService.isDatabaseLocated(username);
                    // isSelectedApp drives both initializeUserDatabases and the matching closeDatabasesAt, so a
                    // selected app is not released by this push.
                    if (!isSelectedApp) {
                        cloudService.initializeUserDatabases(username);
                    }
                    try {
                        // fetch and filter
                        cloudService.getPushMessageStore().insertOrUpdatePushMessage(appId, timestamp, null, null, msgData);
                    } finally {
                        if (!isSelectedApp) {
                            // release app if it wasn't selected before
                            cloudService.closeDatabasesAt(username);
                        }
                    }
                }
            } catch (Exception e){
                Log.e(tag, "Exception in handling push message: " + e.getMessage());
                e.printStackTrace();
            } finally {
                // we started our background process -> clean up
                if (recorder == null) {
                    appManager.release();
                }
            }
        }
    }

    // ======================================================================= //
    //      O verride M ethods
    // ======================================================================= //

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        String msg = "PushMessageReceived: ts=" + remoteMessage.getSentTime();
        // Sent time in milliseconds since the epoch, as reported by Firebase.
        Long timestamp = remoteMessage.getSentTime();
        Integer appId = getAppId(remoteMessage);
        String user = getUser(remoteMessage);
        Bundle dataBundle = getDataBundle(remoteMessage);

        String title = null;
        String text = null;
        // Check if message contains a notification payload
        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
        }
        if (remoteMessage.getNotification() != null) {
            text = remoteMessage.getNotification().getBody();
        }

        // Only messages with neither title nor body reach handlePush. Any title or body shows a
        // notification instead, and the data is not synced.
        if (StringUtil.isEmpty(title) && StringUtil.isEmpty(text)) {
            if (appId != null && remoteMessage.getData() != null) {
                this.handlePush(appId, user, timestamp, remoteMessage.getData());
            } else {
                Log.e(tag, "missing push application id.");
            }
        } else {
            // a notification without data payload has no bundle yet
            if (dataBundle == null) {
                dataBundle = new Bundle();
            }
            // Added so the activity receives the sent time along with the data keys.
            dataBundle.putLong("google.sent_time", remoteMessage.getSentTime());
            this.showNotification(title, text, dataBundle);
        }
    }

    @Override
    public void onNewToken(String newToken) {
        String msg = "on new Firebase token: " + newToken;
        try {
            // Overwrites the stored token, so later token checks use the rotated one.
            AppManager.getInstance().getCloudSettings().setFirebaseToken(newToken);
        } catch (ClientException e) {
            e.printStackTrace();
        }
    }

}
