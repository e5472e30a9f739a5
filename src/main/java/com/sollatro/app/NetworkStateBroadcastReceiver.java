package com.sollatro.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by AppActivity for connectivity and Wi-Fi state changes. Each broadcast reads the
 * connection again, and AppActivity reports a changed state to JS.
 */
public class NetworkStateBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("NetworkStateReceiver", "onReceive " + intent.getAction());
        AppActivity.getConnectStatus();
    }
}
