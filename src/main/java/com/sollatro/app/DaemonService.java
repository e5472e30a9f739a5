/*
 * A started service that keeps itself in the foreground under notification id 100 and returns
 * START_STICKY so the system restarts it. onDestroy cancels the notification and starts the
 * service again. On API 18 and up it also starts GrayInnerService, which enters the foreground
 * with the same id 100 and then calls stopForeground(true) and stopSelf. Neither service supports
 * binding.
 */
package com.sollatro.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.damu.mtk.hhqb.R;

public class DaemonService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * From API 26 a foreground notification needs a channel: the app's default channel, which
	 * AppActivity creates before it starts this service.
	 */
	static Notification foregroundNotification(Context context) {
		// The notification has no title, text or icon set and is posted on the channel named by
		// default_notification_channel_id.
		return new NotificationCompat.Builder(context, context.getString(R.string.default_notification_channel_id)).build();
	}


    public static class GrayInnerService extends Service {
		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			// Uses the same id 100 as the outer service before it leaves the foreground and stops
			// itself.
			startForeground(100, foregroundNotification(this));
			stopForeground(true);
			stopSelf();
			// The result comes from the base Service, since this service stops itself at once.
			return super.onStartCommand(intent, flags, startId);
		}

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
	}

	@Override
    public void onCreate() {
        super.onCreate();
        Logger.debug("DaemonService", "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("DaemonService", "onStartCommand");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.debug("DaemonService", "onCreate#Notification");
            startService(new Intent(this, DaemonService.GrayInnerService.class));
            // The inner service is started first and this service then calls startForeground with
            // the same id.
            startForeground(100, foregroundNotification(this));
        } else {
            // Below API 18 an empty Notification is used for the foreground call.
            startForeground(100, new Notification());
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("DaemonService", "onDestroy");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            NotificationManager mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Removes notification id 100 when the service is destroyed.
            mManager.cancel(100);
        }
        // The application context is used because this service is being destroyed.
        startService(new Intent(getApplicationContext(), DaemonService.class));
    }

}
