/*
 * Tests several background services against Robolectric shadows. Local notifications are scheduled
 * as AlarmManager alarms and posted when fired, and cancelling a key drops its alarm. FCM tokens
 * are kept for getNewToken and, once the activity runs, are also handed to JS. The launch intent's
 * extras become the FCM data. DaemonService runs in the foreground and starts itself again when it
 * is destroyed. fire sends an alarm's PendingIntent and reads back the notification it posted.
 */
package com.sollatro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * Idling runs the broadcast that the PendingIntent queued on the main looper; the notification
     * is then read under id 3, which every firing here uses whatever its key, so each one replaces
     * the last.
     */
    private static Notification fire(ShadowAlarmManager.ScheduledAlarm alarm, NotificationManager notifications) throws Exception {
        alarm.operation.send();
        AppHost.idle();
        return shadowOf(notifications).getNotification(3);
    }

    @Test
    public void localNotificationsAreScheduledPostedAndCancelled() throws Exception {
        AppActivity activity = AppHost.start();
        long time = System.currentTimeMillis() + 60_000;
        AppActivity.setLocalNotification("7", String.valueOf(time), "Old", "old text");
        // Same key as the line above: the assertions expect this one to replace the "Old" alarm,
        // giving two alarms, not three.
        AppActivity.setLocalNotification("7", String.valueOf(time), "Daily bonus", "Come back for chips");
        AppActivity.setLocalNotification("8", String.valueOf(time + 1000), "Table", "Your table waits");
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        // The alarm for key 7, first in the list, is expected at the requested time plus 2000 ms.
        assertEquals(time + 2000, scheduled.get(0).getTriggerAtMs());
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.get(0).getType());

        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        Notification first = fire(scheduled.get(0), notifications);
        assertEquals("Daily bonus", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back for chips", first.extras.getString(Notification.EXTRA_TEXT));
        Notification second = fire(scheduled.get(1), notifications);
        assertEquals("Table", second.extras.getString(Notification.EXTRA_TITLE));
        // Both firings posted under id 3, so only the later notification remains.
        assertEquals(1, shadowOf(notifications).size());

        AppActivity.cancelLocalNotification("8");
        // Only key 8's alarm goes; key 7's alarm keeps its trigger time.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(time + 2000, alarms.getScheduledAlarms().get(0).getTriggerAtMs());

        // An alarm set without title and text posts nothing.
        AppActivity.cancelLocalNotification("7");
        // After key 7 is cancelled, this alarm with no content is the only one scheduled.
        AlarmTimerUtil.getInstance().setAlarmTimer(9, time, null);
        // Firing it posts nothing, so notification 3 still holds "Table" from the earlier firing.
        assertEquals("Table", fire(alarms.getScheduledAlarms().get(0), notifications).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void fcmTokensReachJsAndTheLatestIsKept() {
        // A token that comes while the app runs in the background is kept for getNewToken.
        MFirebaseMessagingService.setAppActivity(null);
        // With no activity set, the token can only be stored, not sent to JS.
        MFirebaseMessagingService service = Robolectric.setupService(MFirebaseMessagingService.class);
        service.onNewToken("token-0");
        assertEquals("token-0", AppActivity.getNewToken());
        AppHost.start();
        service.onNewToken("token-1");
        service.onNewToken("token-2");
        assertEquals("token-2", AppActivity.getNewToken());
        // Only token-1 and token-2 are expected as scripts; token-0 came before the activity
        // started.
        assertEquals(List.of("jsb[\"__REGFUN__\"][\"OnFcmTokenUpdate\"].apply(null,[\"token-1\"]);",
                "jsb[\"__REGFUN__\"][\"OnFcmTokenUpdate\"].apply(null,[\"token-2\"]);"), AppHost.scripts());
    }

    @Test
    public void fcmDataIsTheLaunchIntentsExtras() throws Exception {
        // Both extras are expected back as the FCM data JSON, and nothing else.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class)
                .putExtra("room", "12").putExtra("gift", "chips");
        AppHost.launch(launch);
        JSONObject data = new JSONObject(AppActivity.GetFcmData());
        assertEquals(2, data.length());
        assertEquals("12", data.getString("room"));
        assertEquals("chips", data.getString("gift"));
        // A fresh start with a launch intent that has no extras gives an empty object.
        AppHost.start();
        assertEquals("{}", AppActivity.GetFcmData());
    }

    @Test
    public void daemonServiceRunsInForegroundAndStartsAgainWhenDestroyed() {
        AppHost.start();
        Application app = RuntimeEnvironment.getApplication();
        // Earlier recorded service starts are dropped, so getNextStartedService sees only those
        // made by DaemonService.
        shadowOf(app).clearStartedServices();
        ServiceController<DaemonService> controller = Robolectric.buildService(DaemonService.class).create().startCommand(0, 1);
        assertEquals(100, shadowOf(controller.get()).getLastForegroundNotificationId());
        String channel = shadowOf(controller.get()).getLastForegroundNotification().getChannelId();
        // The foreground notification's channel must be registered with the NotificationManager,
        // not just named.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(channel));
        assertFalse(shadowOf(controller.get()).isForegroundStopped());
        // Starting the daemon also starts its inner service.
        assertEquals(DaemonService.GrayInnerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        controller.destroy();
        // Destroying the daemon starts DaemonService again, and nothing else is queued after that.
        assertEquals(DaemonService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(shadowOf(app).getNextStartedService() == null);
    }
}
