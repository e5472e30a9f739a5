/*
 * Small replacement for Firebase Cloud Messaging's service, which is not served. Tokens and
 * messages come from the push server, which is not reachable here; a subclass overrides these
 * calls to handle them when they are delivered.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
