package com.sollatro.app;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android does, with Robolectric as its host: AppActivity is created, started
 * and resumed, then the game reports that it has booted and the logo fades out. Prints what the
 * screen holds and each script handed to the JS bridge. Not a test: the README's start command
 * runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppActivity activity = AppHost.start();
        ViewGroup content = activity.findViewById(android.R.id.content);
        System.out.println("Started " + activity.getComponentName().flattenToShortString() + ", screen:");
        print(content, "  ");

        ViewGroup frame = (ViewGroup) content.getChildAt(0);
        AppHost.bootFinish(frame);
        System.out.println("After nativeBootFinish, screen:");
        print(content, "  ");

        System.out.println("Scripts handed to the JS bridge:" + (AppHost.scripts().isEmpty() ? " none" : ""));
        for (String script : AppHost.scripts()) {
            System.out.println("  " + script);
        }
    }

    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
