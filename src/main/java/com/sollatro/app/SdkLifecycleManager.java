/*
 * Receives each lifecycle call that AppActivity forwards and writes one debug log line per call
 * under TAG; it does nothing else. getInstance creates the single instance on first use, and init
 * and createView store the activity and the game view. The order of these log lines is what
 * AppActivityTest reads to check which calls arrive and in what order.
 */
package com.sollatro.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Singleton that receives AppActivity's lifecycle calls for the SDKs of the game. No SDK in this
 * project registers with it, so each call is only logged. It never calls the activity back.
 */
public class SdkLifecycleManager {
    /**
     * AppActivityTest collects log entries under this exact tag and compares their messages word
     * for word, so renaming the tag or changing a lifecycle message text breaks that test.
     */
    private static final String TAG = "SdkLifecycleManager";
    /**
     * Created lazily by the first getInstance call and then reused for every later call.
     */
    private static SdkLifecycleManager instance;
    private Activity activity = null;
    private Cocos2dxGLSurfaceView glSurfaceView = null;

    static SdkLifecycleManager getInstance() {
        if (instance == null) {
            instance = new SdkLifecycleManager();
        }
        return instance;
    }

    /**
     * Only stores the activity reference; repeated calls replace it.
     */
    public void init(Activity activity) {
        Logger.debug(TAG, "init");
        this.activity = activity;
    }

    /**
     * Keeps the game view; the activity argument is not stored here, only the one given to init.
     */
    public void createView(Cocos2dxGLSurfaceView glSurfaceView, Activity activity) {
        Logger.debug(TAG, "createView");
        this.glSurfaceView = glSurfaceView;
    }

    /**
     * Only the request and result codes are logged; the data intent is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
    }

    public void onBackPressed() {
        Logger.debug(TAG, "onBackPressed");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Logger.debug(TAG, "onConfigurationChanged");
    }

    public void onDestroy() {
        Logger.debug(TAG, "onDestroy");
    }

    public void onNewIntent(Intent intent) {
        Logger.debug(TAG, "onNewIntent");
    }

    public void onPause() {
        Logger.debug(TAG, "onPause");
    }

    public void onRestart() {
        Logger.debug(TAG, "onRestart");
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger.debug(TAG, "onRestoreInstanceState");
    }

    public void onResume() {
        Logger.debug(TAG, "onResume");
    }

    public void onSaveInstanceState(Bundle outState) {
        Logger.debug(TAG, "onSaveInstanceState");
    }

    public void onStart() {
        Logger.debug(TAG, "onStart");
    }

    public void onStop() {
        Logger.debug(TAG, "onStop");
    }
}
