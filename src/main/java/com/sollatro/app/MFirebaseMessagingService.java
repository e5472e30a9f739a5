package com.sollatro.app;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Holds the latest token received.
     */
    public static String fcmToken;
    /**
     * Set through setAppActivity once the game runs. A token that comes before is only kept in
     * fcmToken.
     */
    private static AppActivity appActivity;
    /**
     * Report the token to the JS side of the app
     *
     * @param token fcm reg token
     */
    private void reportToken(String token) {
        fcmToken = token;
        // The token is wrapped in double quotes so it is passed as a string argument.
        if (appActivity != null) {
            appActivity.callJS("OnFcmTokenUpdate", "\"" + token + "\"");
        }
    }

    public static void setAppActivity(AppActivity activity) {
        appActivity = activity;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("FCMService", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("FCMService", "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("FCMService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.e("FCMService", "new Token: " + token);
        reportToken(token);
    }
}
