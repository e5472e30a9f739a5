/*
 * Gets the app's install referrer when a broadcast arrives and hands it to the ReferrerTask
 * singleton. The source depends on the Play Store version code. Below 80837300, including -1 when
 * the Play Store is not found, it reads the broadcast's "referrer" extra. Otherwise it connects an
 * InstallReferrerClient and reads the referrer with click and install timestamps appended. The
 * context and intent are stored in fields because the client's callbacks arrive after onReceive
 * returns.
 */
package com.sollatro.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

public class InstallRefererReceiver extends BroadcastReceiver {
	private Context context;
	private Intent intent;
	private InstallReferrerClient referrerClient;

	/**
	 * Only the OK code goes on to fetch details. FEATURE_NOT_SUPPORTED and SERVICE_UNAVAILABLE are
	 * only logged, and other codes are ignored.
	 */
	private InstallReferrerStateListener stateListener = new InstallReferrerStateListener() {
		@Override
		public void onInstallReferrerSetupFinished(int code) {
			Log.d("InstallRefererReceiver", "onInstallReferrerSetupFinished code : " + code);
			switch (code) {
				case InstallReferrerClient.InstallReferrerResponse.OK:
					Log.d("InstallRefererReceiver", "connect google play succeed!");
					fetchReferrerDetails();
					break;
				case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
					Log.d("InstallRefererReceiver", "connect google play fail : API not available on the current Play Store app!");
					break;
				case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
					Log.d("InstallRefererReceiver", "InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE");
					break;
			}
		}

		@Override
		public void onInstallReferrerServiceDisconnected() {
			Log.d("InstallRefererReceiver", "onInstallReferrerServiceDisconnected");
			// A disconnect builds and connects a fresh client through the stored context.
			connectReferrerClient();
		}
	};

	private void connectReferrerClient(){
		Log.d("InstallRefererReceiver", "getConnect!");
		// Each connect replaces the field, so fetchReferrerDetails reads from the latest client.
		referrerClient = InstallReferrerClient.newBuilder(context).build();
		referrerClient.startConnection(stateListener);
	}

	private int getGooglePlayVersionCode(Context context) {
		Log.i("InstallRefererReceiver", "getGooglePlayVersionCode");
		int versionCode = -1;
		try {
			// Stays -1 if the Play Store package is missing or the lookup throws, which selects
			// the old broadcast-extra path.
			versionCode = context.getPackageManager().getPackageInfo("com.android.vending", 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	private void getInstallReferrerData() {
		Log.i("InstallRefererReceiver", "getInstallReferrerData");
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// A missing "referrer" key passes null to sendReferrerToServer.
			String ref = extras.getString("referrer");
			sendReferrerToServer(ref, false);
		}
	}

	private void fetchReferrerDetails() {
		Log.d("InstallRefererReceiver", "getMessage");
		try {
			ReferrerDetails referrerDetails = referrerClient.getInstallReferrer();
			String ref = referrerDetails.getInstallReferrer();
			// Adds two query-style parameters, e.g. "utm_source=x" becomes
			// "utm_source=x&referrerClickTimestampSeconds=<n>&installBeginTimestampSeconds=<m>".
			ref += "&referrerClickTimestampSeconds=" + referrerDetails.getReferrerClickTimestampSeconds();
			ref += "&installBeginTimestampSeconds=" + referrerDetails.getInstallBeginTimestampSeconds();
			sendReferrerToServer(ref, true);
			// The connection is closed once the referrer has been handed off.
			referrerClient.endConnection();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendReferrerToServer(String ref, boolean isNewWays) {
		Log.d("InstallRefererReceiver", "sendRefToServer referrer: " + ref);
		try {
			ReferrerTask task = ReferrerTask.getInstance();
			// The task is configured and executed only while getContextSet() returns false.
			// Otherwise only its referrer and flag are updated. isNewWays is true for the client
			// path and false for the broadcast-extra path.
			if (!task.getContextSet()) {
				task.setContext(context);
				task.setReferer(ref);
				task.setNewWays(isNewWays);
				task.execute();
			} else {
				task.setNewWays(isNewWays);
				task.setReferer(ref);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("InstallRefererReceiver", e.toString());
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("InstallRefererReceiver", "onReceive");
		try {
			int versionCode = getGooglePlayVersionCode(context);
			this.context = context;
			this.intent = intent;
			// The version code decides whether the broadcast extra or InstallReferrerClient is
			// used.
			if (versionCode < 80837300) {
				Log.d("InstallRefererReceiver", "get old source data");
				getInstallReferrerData();
			} else {
				connectReferrerClient();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("InstallRefererReceiver", e.toString());
		}
	}
}
