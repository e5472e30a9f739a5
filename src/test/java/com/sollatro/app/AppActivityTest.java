/*
 * Robolectric tests for AppActivity startup and teardown. Starting shows the game view with a logo
 * image over it and registers the activity with Cocos2dxHelper and PermissionUtil. Starting also
 * creates the default notification channel, registers the network receiver and starts
 * DaemonService. Further tests cover how lifecycle calls are forwarded to SdkLifecycleManager, a
 * hook that has no effect, and the logger switches a release build sets.
 */
package com.sollatro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.damu.mtk.hhqb.R;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startShowsLogoOverGameViewAndBootFinishRemovesIt() throws Exception {
        AppActivity activity = AppHost.start();
        // The content view's first child is the frame that stacks the logo above the game view.
        FrameLayout frame = (FrameLayout) ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, frame.getChildCount());
        assertTrue(frame.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertTrue(frame.getChildAt(1) instanceof ImageView);
        assertSame(activity, Cocos2dxHelper.getActivity());
        assertSame(activity, PermissionUtil.getInstance().getActivity());
        // The default notification channel has to exist once the activity has started.
        assertNotNull(activity.getSystemService(NotificationManager.class)
                .getNotificationChannel(activity.getString(R.string.default_notification_channel_id)));

        // After native boot finishes, the logo is removed asynchronously, so bootFinish polls the
        // looper until only the game view is left.
        AppHost.bootFinish(frame);
        assertEquals(1, frame.getChildCount());
        assertTrue(frame.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
    }

    @Test
    public void startRegistersNetworkReceiverAndStartsDaemonService() {
        ActivityController<AppActivity> root = AppHost.launch(null);
        assertTrue(networkReceiverRegistered());
        // The root instance starts DaemonService as well as registering the receiver.
        Intent service = shadowOf(root.get()).getNextStartedService();
        assertEquals(DaemonService.class.getName(), service.getComponent().getClassName());

        // A second instance above the root one leaves the root's receiver to the root.
        ActivityController<AppActivity> second = Robolectric.buildActivity(AppActivity.class);
        // Marked as not task root before create, so this instance registers no receiver of its
        // own.
        shadowOf(second.get()).setIsTaskRoot(false);
        second.create().destroy();
        // Destroying the second instance must not unregister the receiver the root registered.
        assertTrue(networkReceiverRegistered());
        root.pause().stop().destroy();
        // Destroying the root is what unregisters the receiver.
        assertFalse(networkReceiverRegistered());
    }

    /**
     * True if any registered application receiver is a NetworkStateBroadcastReceiver.
     */
    private static boolean networkReceiverRegistered() {
        boolean registered = false;
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            registered |= wrapper.getBroadcastReceiver() instanceof NetworkStateBroadcastReceiver;
        }
        return registered;
    }

    @Test
    public void lifecycleCallsReachSdkLifecycleManagerAndBackKeyKeepsTheGame() {
        ActivityController<AppActivity> controller = AppHost.launch(null);
        // Debug logging is turned on only after launch, so the create, start and resume calls from
        // launching are not in the log and the expected list starts at onBackPressed.
        Logger.setDebugEnabled(true);
        controller.get().onBackPressed();
        // The back key is forwarded to the SDK manager but must not finish the activity.
        assertFalse(controller.get().isFinishing());
        controller.pause().stop().restart().resume();
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SdkLifecycleManager")) {
            calls.add(item.msg);
        }
        assertEquals(List.of("onBackPressed", "onPause", "onStop", "onRestart", "onStart", "onResume"), calls);
    }

    @Test
    public void realNameSdkLoginIsAHookThatDoesNothing() {
        AppActivity activity = AppHost.start();
        // The hook must write no script and must not close the game.
        AppActivity.RealNameSdkLogin(1);
        assertTrue(AppHost.scripts().isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void releaseBuildTurnsWarningsOff() {
        AppHost.start();
        // After start, warnings are off, so this first message is dropped; only the one written
        // after setWarnEnabled(true) is logged.
        Logger.warn("LoggerCheck", "hidden");
        Logger.setWarnEnabled(true);
        Logger.warn("LoggerCheck", "shown");
        assertEquals(1, ShadowLog.getLogsForTag("LoggerCheck").size());
    }
}
