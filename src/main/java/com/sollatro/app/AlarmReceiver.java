/*
 * Shows a local notification when an alarm broadcast with action "TIMER_ACTION" arrives, taking
 * its title and text from the JSON string in the "param" extra that AlarmTimerUtil attaches when
 * it schedules the alarm. Tapping the notification opens AppActivity. On API 26 and up it
 * registers channel "001" before posting, and every alarm posts under notification id 3, so a
 * newer alarm replaces the one on screen.
 */
package com.sollatro.app;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.damu.mtk.hhqb.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmReceiver extends BroadcastReceiver {
    private NotificationManager notificationManager = null;

    @SuppressLint("LongLogTag")
    @Override
    public void onReceive(Context context, Intent intent) {
        // The manager is looked up again on every broadcast, so the field only ever holds the one
        // from the latest call.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            if (intent.getAction().equals("TIMER_ACTION")){
                Log.e("alarm_receiver", "定时闹钟");
                // "param" must be a JSON object with both "text" and "title". If it or either
                // field is missing, a JSONException is thrown and logged, and no notification is
                // shown.
                String param = intent.getStringExtra("param");
                JSONObject jsonObject = new JSONObject(param == null ? "{}" : param);
                String content = jsonObject.getString("text");
                String title = jsonObject.getString("title");
                Intent intent1 =  new Intent(context, AppActivity.class);
                // Request code 0 and flags 0 mean every alarm notification shares one
                // PendingIntent that opens AppActivity.
                PendingIntent pendingIntent =  PendingIntent.getActivity(context, 0, intent1, 0);
                NotificationCompat.Builder notification;
                notification =  new NotificationCompat.Builder(context);
                notification.setContentText(content);
                notification.setContentTitle(title);
                notification.setSmallIcon(R.drawable.ic_stat_name);
                Log.e("alarm_receiver", "Notification.Builder");
                if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
                    // Creating channel "001" on every alarm is allowed by the platform, and when
                    // the channel already exists its importance is not changed.
                    NotificationChannel notificationChannel =  new  NotificationChannel( "001" ,  "my_channel" , NotificationManager.IMPORTANCE_DEFAULT);
                    notificationChannel.enableLights( true );
                    notificationChannel.setLightColor(Color.GREEN);
                    notificationChannel.setShowBadge( true );
                    notificationManager.createNotificationChannel(notificationChannel);
                    // From API 26 a notification without a channel id is not shown, so this must
                    // come before build().
                    notification.setChannelId( "001" );
                }
                Notification  build = notification.build();
                // Cancelling and then notifying on the fixed id 3 keeps at most one alarm
                // notification on screen.
                notificationManager.cancel(3);
                notificationManager.notify(3, build);
            }

        } catch (JSONException e) {
            // The catch only covers JSON errors, such as a missing "text" or "title" or a
            // malformed "param".
            Log.e("setAlarmTimer#JSONException", e.toString());
        }
    }
}
