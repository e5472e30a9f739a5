/*
 * Robolectric tests for the static device calls AppActivity offers to JS. These cover network
 * state and its change broadcast, the local IP, local files, device identity, the clipboard,
 * Base64 event data, vibration and SMS. They also cover storage and runtime permissions and links
 * to web pages, the store, Facebook and settings. Each test sets up Robolectric shadows, calls the
 * bridge method, and checks the return value, the started intent or the scripts handed to the JS
 * bridge.
 */
package com.sollatro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;
import android.os.Vibrator;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeCallsTest {
    /**
     * The two storage permissions the album flow asks for, in the order used for its request
     * results.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Builds a network info of the given type whose detailed state and state are both CONNECTED or
     * both DISCONNECTED.
     */
    private static NetworkInfo network(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void networkStateAndChangeBroadcastReachJs() {
        AppActivity activity = AppHost.start();
        ShadowConnectivityManager cm = shadowOf(activity.getSystemService(ConnectivityManager.class));
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, false));
        cm.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, true));
        // With Wi-Fi connected the status is 2; the cases below give 1 for mobile only and 0 for
        // neither.
        assertEquals(2, AppActivity.getConnectStatus());
        assertTrue(AppActivity.isNetWorkAvailable());
        assertTrue(AppActivity.networkReachable());

        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, true));
        // The broadcast reaches NetworkStateBroadcastReceiver, which reruns getConnectStatus; the
        // last script must be onConnectChange with the exact arguments 2 and 1.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.idle();
        List<String> scripts = AppHost.scripts();
        assertEquals("jsb[\"__REGFUN__\"][\"onConnectChange\"].apply(null,[2,1]);", scripts.get(scripts.size() - 1));

        // With no active network and both types down, the status is 0 and both availability checks
        // are false.
        cm.setActiveNetworkInfo(null);
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, false));
        assertEquals(0, AppActivity.getConnectStatus());
        assertFalse(AppActivity.isNetWorkAvailable());
        assertFalse(AppActivity.networkReachable());

        // A device without Wi-Fi has no Wi-Fi network info.
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, true));
        assertEquals(1, AppActivity.getConnectStatus());
    }

    @Test
    public void localIpAddressIsDottedText() throws Exception {
        AppActivity activity = AppHost.start();
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The address is set on the WifiInfo of the application context, which is where the call
        // reads it.
        info.setInetAddress(InetAddress.getByName("127.10.20.30"));
        shadowOf(activity.getApplicationContext().getSystemService(WifiManager.class)).setConnectionInfo(info);
        // The address comes back as dotted decimal text in the same byte order it was set.
        assertEquals("127.10.20.30", AppActivity.getLocalIPAddress());
    }

    @Test
    public void localFilesAreSavedReadAndNamed() {
        AppActivity activity = AppHost.start();
        // Files are written to the app's files directory, and the full path is returned.
        String one = AppActivity.saveInfoToLocalFile("first", "one.txt");
        String two = AppActivity.saveInfoToLocalFile("second", "two.txt");
        assertEquals(new File(activity.getFilesDir(), "one.txt").getPath(), one);
        assertEquals(two, AppActivity.getLoaclFilePath("two.txt"));
        assertEquals("first", AppActivity.getLocalFileData("one.txt"));
        assertEquals("second", AppActivity.getLocalFileData("two.txt"));
        // A missing file reads as an empty string, not null.
        assertEquals("", AppActivity.getLocalFileData("missing.txt"));

        // An empty file name gives null from all three calls.
        assertNull(AppActivity.saveInfoToLocalFile("x", ""));
        assertNull(AppActivity.getLocalFileData(""));
        assertNull(AppActivity.getLoaclFilePath(""));
    }

    @Test
    public void deviceIdentityAndVersion() throws Exception {
        AppActivity activity = AppHost.start();
        // The id is 32 lower-case hex digits, generated once and then reused.
        String uuid = AppActivity.getSavedUuid();
        assertTrue(uuid.matches("[0-9a-f]{32}"));
        assertEquals(uuid, AppActivity.getSavedUuid());
        // The id is stored as plain text in a file named _syscfg.jpg in the files directory.
        assertEquals(uuid, new String(Files.readAllBytes(new File(activity.getFilesDir(), "_syscfg.jpg").toPath())));

        String info = AppActivity.getTerminalInfo();
        // Terminal info is key:value pairs joined by &, starting with model, version_release and
        // cpu and ending with androidID.
        assertTrue(info, info.startsWith("model:" + Build.MODEL + "&version_release:" + Build.VERSION.RELEASE + "&cpu:"));
        assertTrue(info, info.endsWith("&androidID:" + Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID)));
        // Name and code are read from the package info Robolectric builds for the test app.
        assertEquals("1.0", AppActivity.getVersionName());
        assertEquals(1, AppActivity.getVersionCode());
        assertFalse(AppActivity.isApkInDebug());
    }

    @Test
    public void textIsCopiedToClipboard() {
        AppActivity activity = AppHost.start();
        AppActivity.copyStrToClip("invite code 42");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void eventDataIsBase64() {
        // Plain Base64 with padding: {"a":1} encodes to eyJhIjoxfQ==; empty input encodes to "",
        // and null decodes to "".
        assertEquals("eyJhIjoxfQ==", AppActivity.eventDataEncode("{\"a\":1}"));
        assertEquals("{\"a\":1}", AppActivity.eventDataDecode("eyJhIjoxfQ=="));
        assertEquals("", AppActivity.eventDataEncode(""));
        assertEquals("", AppActivity.eventDataDecode(null));
    }

    @Test
    public void vibrateRunsAndStopsWhenTheGameCloses() {
        ActivityController<AppActivity> controller = AppHost.launch(null);
        Vibrator vibrator = controller.get().getSystemService(Vibrator.class);
        // The vibration length in milliseconds is passed on unchanged.
        AppActivity.vibrate(300);
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        assertTrue(shadowOf(vibrator).isVibrating());
        // Destroying the activity stops a running vibration through VibrateManager.exit.
        controller.pause().stop().destroy();
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void messageOpensSmsAppWithNumberAndText() {
        AppActivity activity = AppHost.start();
        // The number goes in the address extra and the text in sms_body, on a VIEW intent with the
        // SMS type.
        AppActivity.OpenMessage("5551234", "join my table");
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("5551234", sms.getStringExtra("address"));
        assertEquals("join my table", sms.getStringExtra("sms_body"));
    }

    @Test
    public void storagePermissionIsCheckedAndSettingsOpenOnce() {
        AppActivity activity = AppHost.start();
        ShadowActivity shadow = shadowOf(activity);
        // The read-storage app-op is set to ignored, so the check fails even though no permission
        // is denied outright.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_READ_EXTERNAL_STORAGE,
                Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertFalse(AppActivity.checkExternalPermission());
        // The app details settings page for this package is opened exactly once per call.
        AppActivity.applyExternalPermisson();
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertNull(shadow.getNextStartedActivity());

        // Granting write storage alone is enough for the check to pass while the read app-op is
        // still ignored.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(AppActivity.checkExternalPermission());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_READ_EXTERNAL_STORAGE,
                Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // With both permissions granted and the app-op allowed, no settings page is opened.
        AppActivity.applyExternalPermisson();
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void permissionResultsReachJsAndRestartTheAlbum() {
        AppActivity activity = AppHost.start();
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        // The request code passed in is the one used for the system request.
        AppActivity.getPermissions(asked, 3);
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // Six results on codes 3 and 5 give four scripts in this order; the rationale flags set
        // before the fifth result change how a denial on code 5 is answered.
        activity.onRequestPermissionsResult(3, asked, granted);
        activity.onRequestPermissionsResult(3, asked, denied);
        activity.onRequestPermissionsResult(5, asked, granted);
        activity.onRequestPermissionsResult(5, asked, denied);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        activity.onRequestPermissionsResult(5, asked, denied);
        activity.onRequestPermissionsResult(5, new String[0], new int[0]);
        assertEquals(List.of("jsb[\"__REGFUN__\"][\"onRequestPermissionsFail\"].apply(null,[]);",
                "jsb[\"__REGFUN__\"][\"onAfterGetUUid\"].apply(null,[1]);",
                "jsb[\"__REGFUN__\"][\"onAfterGetUUid\"].apply(null,[2]);",
                "jsb[\"__REGFUN__\"][\"onAfterGetUUid\"].apply(null,[0]);"), AppHost.scripts());

        // Without storage permission, album selection returns 0 and asks for permission with
        // request code 1 instead of starting the album.
        assertEquals(0, AppActivity.startAlbumSelection(1, "onPicked"));
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(1, STORAGE, denied);
        // The denial answers the album callback with 0 as the fifth script.
        assertEquals("jsb[\"__REGFUN__\"][\"onPicked\"].apply(null,[0]);", AppHost.scripts().get(4));
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        // Once storage is granted, a granted result on code 1 starts AlbumActivity with the type
        // and callback name the game first passed.
        activity.onRequestPermissionsResult(1, STORAGE, granted);
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(1, album.getIntExtra("type", 0));
        assertEquals("onPicked", album.getStringExtra("callbackName"));
    }

    @Test
    public void linksOpenPagesStoreFacebookAndSettings() {
        AppActivity activity = AppHost.start();
        ShadowActivity shadow = shadowOf(activity);
        // The URL becomes the data of the started intent; an empty URL starts nothing.
        AppActivity.openWebView("https://game.example/rules");
        assertEquals("https://game.example/rules", shadow.getNextStartedActivity().getDataString());
        AppActivity.openWebView("");
        assertNull(shadow.getNextStartedActivity());

        // The store link is wrapped in a chooser; the second, web address argument is not what the
        // chooser's inner intent opens here.
        AppActivity.openAppMarket("market://details?id=com.damu.mtk.hhqb", "https://game.example/store");
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("market://details?id=com.damu.mtk.hhqb", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getDataString());

        // Without the Facebook app installed the page URL is opened; once the package is installed
        // the fb page URI with the given id is opened instead.
        AppActivity.openFaceBookApp("https://facebook.example/page", "42");
        assertEquals("https://facebook.example/page", shadow.getNextStartedActivity().getDataString());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        AppActivity.openFaceBookApp("https://facebook.example/page", "42");
        assertEquals("fb://page/42", shadow.getNextStartedActivity().getDataString());

        // Opens the details settings page for the app's own package.
        AppActivity.openSettingActivity();
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.damu.mtk.hhqb", settings.getDataString());
    }

    @Test
    public void advertisingIdIsStable() {
        AppHost.start();
        String id = AppActivity.getAdvertisingId();
        // The advertising id has UUID form: 36 characters of hex digits and hyphens, and the same
        // value on each call.
        assertTrue(id, id.matches("[0-9a-f-]{36}"));
        assertEquals(id, AppActivity.getAdvertisingId());
        assertNotEquals("", id);
    }
}
