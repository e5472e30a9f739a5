package com.sollatro.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts the app as Android does, and reads the scripts it hands to the JS bridge. */
final class AppHost {
    private AppHost() {
    }

    static ActivityController<AppActivity> launch(Intent intent) {
        return Robolectric.buildActivity(AppActivity.class, intent).create().start().resume().visible();
    }

    static AppActivity start() {
        return launch(null).get();
    }

    /** Each script handed to Cocos2dxJavascriptJavaBridge.evalString, in order. */
    static List<String> scripts() {
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
            scripts.add(item.msg.substring("evalString: ".length()));
        }
        return scripts;
    }

    /** The game reports that it has booted; the logo then fades out over the game view. */
    static void bootFinish(ViewGroup frame) throws InterruptedException {
        AppActivity.nativeBootFinish();
        for (int i = 0; i < 1000 && frame.getChildCount() > 1; i++) {
            Thread.sleep(5);
            idle();
        }
    }

    /** Runs what is posted to the main looper. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
