/*
 * Schedules and cancels exact wall-clock alarms that send a "TIMER_ACTION" broadcast to
 * AlarmReceiver. One lazily created instance holds the AppActivity given to init, and both other
 * methods use it as their Context, so init must run first. Each alarm is keyed by alarmTimerId,
 * which becomes the PendingIntent request code. Setting an id again replaces that id's pending
 * alarm, and cancelAlarm with the same id removes it.
 */
package com.sollatro.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import org.json.JSONObject;

public class AlarmTimerUtil {
	private AppActivity appActivity = null;
	private static AlarmTimerUtil instance = null;
	
	/**
	 * Not synchronized: the first caller creates the instance and later calls return the same one.
	 */
	static AlarmTimerUtil getInstance() {
		if(instance == null)
			instance = new AlarmTimerUtil();
		return instance;
	}
	
	public void cancelAlarm(int alarmTimerId) {
	    Intent intent = new Intent();
	    intent.setAction("TIMER_ACTION");
	    intent.setClass(appActivity, AlarmReceiver.class);
	    // Extras are not part of intent matching, so this finds the alarm set for the same id even
	    // though it carries no "param".
	    PendingIntent sender = PendingIntent.getBroadcast(appActivity, alarmTimerId, intent, 0);
	    // 获取AlarmManager系统服务
	    AlarmManager alarmManager = (AlarmManager)appActivity.getSystemService(Context.ALARM_SERVICE);
	    // 与上面的intent匹配（filterEquals(intent)）的闹铃会被取消
	    alarmManager.cancel(sender);
	}
	
	public void init(AppActivity activity) {
		Log.d("AlarmTimerUtil", "init");
		appActivity = activity;
	}
	
	public void setAlarmTimer(int alarmTimerId, long time, JSONObject jsonObject) {
		// time is in epoch milliseconds and the alarm fires 2 s late, e.g. time 1,000,000 is
		// scheduled for 1,002,000.
		long delayTime = 2*1000;
		time += delayTime;
		long currentTime = System.currentTimeMillis();
		Logger.debug("AlarmTimerUtil", "setAlarmTimer alarmId:" + alarmTimerId 
				+ " time:" + time
				+ " current:" + currentTime
				+ " wait:" + (time - currentTime)
				+ "json:" + jsonObject);
		Intent intent = new Intent();
		intent.setAction("TIMER_ACTION");
		intent.setClass(appActivity, AlarmReceiver.class);
		// With a null jsonObject no "param" is sent, and AlarmReceiver then logs a JSONException
		// instead of showing a notification.
		if (jsonObject != null) {
			intent.putExtra("param", jsonObject.toString());
		}
		// FLAG_UPDATE_CURRENT puts this call's extras on an existing matching PendingIntent.
		PendingIntent sender = PendingIntent.getBroadcast(appActivity, alarmTimerId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) appActivity.getSystemService(Context.ALARM_SERVICE);
		int sdkVersion = Build.VERSION.SDK_INT;
		if (sdkVersion >= Build.VERSION_CODES.M) {
//			将在 API 级别 23 中添加到 AlarmManager。当设备处于空闲状态时，此方法会设置一种锁定时间，在此时间内会唤醒设备并允许其完成工作。
			am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, sender);
		} else if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			// The same sender is used as the alarm clock's show intent, so the system's
			// alarm-clock UI would also fire the broadcast.
			AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(time, sender);
			am.setAlarmClock(alarmClockInfo, sender);
		} else if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
			// 将在 API 级别 19 中添加到 AlarmManager。如果是 API 级别 18 以下，则此方法的作用与 set(int, long, PendingIntent) 相同。
			// 时间 RTC_WAKEUP 精确触发时间等于 (int type, long triggerAtMillis, PendingIntent operation)
			am.setExact(AlarmManager.RTC_WAKEUP, time, sender);
		} else {
			// Below API 19, set already fires at the exact time, so no special call is needed.
			am.set(AlarmManager.RTC_WAKEUP, time, sender);
		}
	}
}
