/*
 * Vibrates the device through a shared instance, using the system vibrator service of the activity
 * passed to init.
 */
package com.sollatro.app;

import android.app.Service;
import android.os.Vibrator;
import android.util.Log;

public class VibrateHelper {

    private AppActivity activity;
    private static VibrateHelper instance = null;


     static VibrateHelper getInstance()
    {
        if (instance == null)
        {
            instance = new VibrateHelper();
        }
        return instance;
    }

    public VibrateHelper()
    {
        this.activity = null;
    }

    public void init(AppActivity ac)
    {
        Log.d("VibrateUtil","init");
        this.activity = ac;
    }

    /**
     * init must have been called with an activity first. Otherwise activity is null and this call
     * throws. Devices without a vibrator do nothing.
     */
    public void vibrate(long milliseconds)
    {
        Vibrator vibrator=(Vibrator)activity.getSystemService(Service.VIBRATOR_SERVICE);
        if(vibrator.hasVibrator()){
            vibrator.vibrate(milliseconds);
        }

    }

}
