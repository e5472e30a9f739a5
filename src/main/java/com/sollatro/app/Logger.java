package com.sollatro.app;

import android.util.Log;

/**
 * Static log gate with all levels on by default. Debug and warning output can be switched off at
 * runtime, and no setter exists for errors.
 */
public class Logger {

    private static boolean errorEnabled = true;

    private static boolean debugEnabled = true;

    private static boolean warnEnabled = true;

    public static void debug(String tag, String message) {
        if(debugEnabled){
            Log.d(tag, message);
        }
    }

    public static void error(String tag, String message) {
        if(errorEnabled){
            Log.e(tag, message);
        }
    }

    public static void warn(String tag, String message) {
        if(warnEnabled) Log.w(tag, message);
    }

    public static void setDebugEnabled(boolean enable){
        debugEnabled = enable;
    }

    public static void setWarnEnabled(boolean enable){
        warnEnabled = enable;
    }
}
