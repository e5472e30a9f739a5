package com.sollatro.app.vibrate;

import android.app.Service;
import android.os.Vibrator;
import android.util.Log;

import com.sollatro.app.AppActivity;

/**
 * Singleton that holds the Vibrator service for the game. exit cancels a vibration that is still
 * running when the activity is destroyed.
 */
public class VibrateManager {
    private static VibrateManager instance = null;
    private Vibrator vibrator = null;

    public static VibrateManager getInstance() {
        if (instance == null) {
            instance = new VibrateManager();
        }
        return instance;
    }

    public void init(AppActivity activity) {
        Log.d("VibrateManager", "init");
        vibrator = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
    }

    public void exit() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
