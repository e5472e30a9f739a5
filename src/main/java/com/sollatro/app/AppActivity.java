/*
 * Hosts the Cocos2d-x game view and exposes static methods that the game's JavaScript calls. Most
 * of these methods forward to helper singletons for Facebook, Firebase, permissions, alarms, files
 * and vibration, or query the platform directly. onCreate stores the activity in a static field
 * only when it is the task root, and most static methods reach the platform through that field, so
 * they depend on onCreate having run. Results go back to script through callJS, which queues
 * script text on the GL thread for the Cocos bridge to evaluate. onCreate also overlays a splash
 * image that closeLogo fades out, registers a network receiver, and every lifecycle callback is
 * forwarded to SdkLifecycleManager.
 */
package com.sollatro.app;

import android.Manifest;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.damu.mtk.hhqb.R;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.sollatro.app.vibrate.VibrateManager;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity {

    final static String TAG = "AppActivity";
    /**
     * Registered in onCreate and unregistered in onDestroy, but only by the instance that is also
     * stored in aContext.
     */
    private static NetworkStateBroadcastReceiver broadcastReceiver;
    /**
     * Set only by a task-root instance in onCreate and returned by getContext. Static helpers that
     * dereference it cannot run before that.
     */
    private static AppActivity aContext = null;
    /**
     * Last connection type reported to onConnectChange; getConnectStatus passes 0 for none, 1 for
     * mobile and 2 for Wi-Fi. The value -1 means nothing has been recorded yet, so the first
     * report is stored without notifying script.
     */
    private static int net_state = -1;
    private ImageView mLogoView = null;
    /**
     * Image alpha of the splash view, from 0 to 255. updatelogoAlpha lowers it in steps of 8.
     */
    int logo_alpha = 255;
    /**
     * Created in initLogo, so its handleMessage runs on the thread that ran onCreate. The fade
     * thread therefore never touches the view directly.
     */
    Handler mHandler = null;
    /**
     * Cleared once the alpha reaches 0. This ends the fade loop in closeLogo and tells the handler
     * to remove the view.
     */
    boolean isLogoVisible = true;
    /**
     * This and OpenAlbumCallBackName are remembered so onRequestPermissionsResult can retry
     * startAlbumSelection after a grant, or send 0 to the same callback after a denial.
     */
    static int sAlbumSelectionType;
    private static String OpenAlbumCallBackName = "get_img_path";
    /**
     * Captured when the class loads, before initHostnameVerifier replaces the default, so the
     * wrapper delegates to the platform verifier and not to itself.
     */
    private static final HostnameVerifier sPlatformHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    //fcm 获取消息的data数据，当前Activity转化成json返回
    public static String GetFcmData() {
        // Copies every extra of the activity's intent into a JSON object; with no extras the
        // result is "{}". An exception stops the copy, and the keys added so far are still
        // returned.
        JSONObject data = new JSONObject();
        try {
            if(getContext().getIntent().getExtras() != null) {
                for (String key : getContext().getIntent().getExtras().keySet()) {
                    Object value = getContext().getIntent().getExtras().get(key);
                    Logger.debug(TAG, "FCM : Key: " + key + " Value: " + value);
                    data.put(key, value);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "GetFcmDataError: " + e.toString());
         }
        Logger.debug(TAG, "FCM GetFcmData JAVA RETURN: " + data.toString());
        return data.toString();
    }
    //fcm 注册ChannelId
    private void InitFcm() {
        //注册android8.0以上FCM需要ChannelId
        //使用fcm服务必须给app注册一个ChinnaId
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // Channel ID and name come from string resources. Creating a channel whose ID already
            // exists adds no second channel, so repeating this on each onCreate is harmless.
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            // Low importance: notifications on this channel make no sound.
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,channelName,NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * Only the callback name crosses here; FirebaseHelper decides how and when the link data
     * reaches script.
     */
    public static void InviteGetUrlData(final String callback) {
        Logger.debug(TAG, "getDynamicLink InviteGetUrlData start");
        FirebaseHelper.getInstance().getDeepLink(callback);
    }

    public static void InviteSetSocialConfig(String title, String desc, String imgUrl) {
        FirebaseHelper.getInstance().setSocialMetaTags(title, desc, imgUrl);
    }


    public static void InviteShowActivity(String game_name, String indexUrl){

        Logger.debug(TAG, "getDynamicLink startCreateLink1: "+game_name);
        try {
            //firebase辅助类设置深度链接，传入游戏名字，及设置的域名，返回深度链接
            Uri link = FirebaseHelper.getInstance().buildDynamicLink(Uri.parse(game_name),0);
            //firebase辅助类创建短链接，传入上面设置好的深度链接
            FirebaseHelper.getInstance().createShortLink(link,indexUrl);
        }catch (Exception e){
            Logger.error(TAG,"error "+e);
        }
    }

    public  static void OpenMessage(String addr,String content){
        PermissionUtil.getInstance().sendSms(addr,content);
    }

    public static void applyExternalPermisson(){
        PermissionUtil.getInstance().requestStoragePermission();
    }

    public static void cancelLocalNotification(String tag){
        Logger.debug(TAG,"cancelLocalNotification");
        // The tag must be a decimal integer. A NumberFormatException from parseInt is not caught
        // here and reaches the caller.
        int alarmId = Integer.parseInt(tag);
         AlarmTimerUtil.getInstance().cancelAlarm(alarmId);
    }

    public static boolean checkExternalPermission() { return PermissionUtil.getInstance().hasStoragePermission(); }

    // Suppresses the hidden API warning dialog shown on Android P.
    private void closeAndroidPDialog() {
        try {
            // The two reflection blocks are independent, so a class or member missing on one
            // release does not stop the other from running. This first block only loads the class
            // and makes a constructor accessible.
            Class<?> aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor<?> declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            // currentActivityThread is static, hence the null receiver. The flag is then set to
            // true on the returned instance, so the platform treats the warning as already shown.
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void copyStrToClip(final String text) {
        try {
            Log.i("copyStrToClip:", text);
            // The clipboard write is posted to the UI thread. The try here covers only the
            // posting, not exceptions thrown later inside run.
            getContext().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ClipboardManager clipboard = (ClipboardManager) Cocos2dxHelper.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    // "mytext" is the clip's label; only the text is what other apps paste.
                    ClipData clip = ClipData.newPlainText("mytext", text);
                    clipboard.setPrimaryClip(clip);
                }
            });
        } catch (Exception e) {
            Log.e("copyStrToClip", e.toString());
        }
    }

    /**
     * Null or empty input gives "". Otherwise the input is decoded as Base64 and the bytes are
     * turned into a string with the platform default charset. Malformed Base64 makes Base64.decode
     * throw IllegalArgumentException.
     */
    static public String eventDataDecode(String data) {
        if (null == data || data.isEmpty()) {
            return "";
        }
        return new String(Base64.decode(data.getBytes(), Base64.NO_WRAP));
    }



    /**
     * Mirror of eventDataDecode: "hi" becomes "aGk=". NO_WRAP keeps the output on one line, so it
     * can sit inside the one-line script strings built by dispatchNativeResultEvent.
     */
    static public String eventDataEncode(final String data) {
        if (null == data || data.isEmpty()) {
            return "";
        }
        return new String(Base64.encode(data.getBytes(), Base64.NO_WRAP));
    }

    /**
     * Wi-Fi is tested before mobile, so with both connected the result is 2. Every path goes
     * through onConnectChange, so polling here also updates net_state and may notify script of a
     * change.
     */
    public static int getConnectStatus() {
        ConnectivityManager connectivityManager = (ConnectivityManager) AppActivity.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A device without Wi-Fi or mobile data has no network info of that type.
        NetworkInfo typeInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State state = typeInfo == null ? null : typeInfo.getState();
        if (NetworkInfo.State.CONNECTED == state) {
            //wifi连接上了
            return onConnectChange(2);
        }

        typeInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        state = typeInfo == null ? null : typeInfo.getState();
        if (NetworkInfo.State.CONNECTED == state) {
            //手机网络连接成功
            return onConnectChange(1);
        }
        return onConnectChange(0);
    }

    public static AppActivity getContext() {
        return aContext;
    }

    public static void getFriendProfiles(String token) {
        FacebookHelper.getInstance().getFriendProfiles(token);
    }

    /**
     * Only builds a path under the app's internal files directory and does not touch the file;
     * "a.json" gives "<filesDir>/a.json". An empty name returns null, and a null name throws on
     * isEmpty.
     */
    public static String getLoaclFilePath(String filename) {
        Logger.debug(TAG, "getLoaclFilePath fileName" + filename);
        if(filename.isEmpty())
        {
            Logger.error(TAG, "getLoaclFilePath: filename is empty");
            return null;
        }
        return getContext().getFilesDir() + "/" + filename;
    }

    public static String getLocalFileData(String filename) {
       Logger.debug(TAG, "getLocalFileData fileName:" + filename);
        if(filename.isEmpty())
        {
            Logger.error(TAG, "getLocalFileData: filename is empty");
            return null;
        }
        // Uses the same path rule as getLoaclFilePath; how a missing file is handled is up to
        // FilesHelper.readFile.
        File file = new File(getContext().getFilesDir() + "/" + filename);
        return FilesHelper.getInstance().readFile(file);
    }

    public static String getLocalIPAddress() {
        Logger.debug(TAG, "getLocalIPAddress");
        Context context = AppActivity.getContext();
        WifiManager mWM =
                (WifiManager) context.getApplicationContext().
                        getSystemService(Context.WIFI_SERVICE);
        // The Wi-Fi manager is obtained from the application context rather than the activity.
        if (mWM != null) {
            WifiInfo info = mWM.getConnectionInfo();
            Logger.debug(TAG, "getLocalIPAddress:" + info.getIpAddress());
            return intIP2StringIP(info.getIpAddress());
        }
        return "";
    }

    public static void getMeProfiles(String token) {
        FacebookHelper.getInstance().getMeProfile(token);
    }


    public static String getNewToken() {
        // Returns whatever MFirebaseMessagingService currently holds in its static fcmToken field.
        String ret = MFirebaseMessagingService.fcmToken;
        Logger.debug(TAG,"JSCALL getNewToken!!ret="+ ret);
        return ret;
    }

    public static void getPermissions(String[] list, int code)
    {
        try{
            // The answer arrives later in onRequestPermissionsResult with the same code;
            // exceptions are only logged.
            ActivityCompat.requestPermissions(Cocos2dxHelper.getActivity(), list, code);
        }catch (Exception e){
            Logger.debug("getPermissions", e.getMessage());
        }
    }

    public static String getSavedUuid() {
        return PermissionUtil.getInstance().getUuid();
    }

    //Get Terminal Information
    public static String getTerminalInfo() {
        return PermissionUtil.getInstance().getDeviceInfo();
    }
    
    public static String getVersionName(){
        try{
            // ---get the package info---
            return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(),0).versionName;
        }catch (Exception e){
            return "";
        }
    }

    public static int getVersionCode(){
        int versionCode = 0;
        try{
            // ---get the package info---
            PackageInfo pinfo = AppActivity.getContext().getPackageManager().getPackageInfo(AppActivity.getContext().getPackageName(),0);
            // Uses the int versionCode field; any failure leaves the result at 0.
            versionCode = pinfo.versionCode;
        }catch (Exception ignored){
            
        }
        return versionCode;
    }
    private void initHostnameVerifier() {

        try {
            HostnameVerifier mHostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String paramString, SSLSession paramSSLSession) {
                    try {
                        // An invalidated session is rejected before the platform check runs, and
                        // any exception counts as a failed match.
                        return paramSSLSession.isValid()
                                && sPlatformHostnameVerifier.verify(paramString, paramSSLSession);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }

                }
            };
            // This replaces the process-wide default, so it applies to every HttpsURLConnection
            // created afterwards that has no verifier of its own.
            HttpsURLConnection.setDefaultHostnameVerifier(mHostnameVerifier);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
    private void initLogo() {
        Logger.debug("appActivity", "onGameLoadInit");
        // The view is created and added only once. It is added to mFrameLayout after the content
        // already there, so the frame layout draws it on top as a full-screen stretched image.
        if (null == mLogoView) {
            mLogoView = new ImageView(this);
            mLogoView.setImageResource(R.drawable.splash_slogan_with_bg);
            mLogoView.setScaleType(ImageView.ScaleType.FIT_XY);
            mFrameLayout.addView(mLogoView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        }
        isLogoVisible = true;
        // The no-argument Handler binds to the looper of the current thread. initLogo runs from
        // onCreate, so messages are handled on the UI thread where views may be changed.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                try {
                    // API 16 and lower use ImageView.setAlpha(int); later versions use
                    // setImageAlpha. Both take 0 to 255.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN){
                        if (mLogoView != null) {
                            Logger.debug("updatelogoAlpha", "" + logo_alpha);
                            mLogoView.setAlpha(logo_alpha);
                            mLogoView.invalidate();
                        }
                    }else{
                        if (mLogoView != null) {
                            Logger.debug("updatelogoAlpha", "" + logo_alpha);
                            mLogoView.setImageAlpha(logo_alpha);
                            mLogoView.invalidate();
                        }
                    }
                    // Once the fade has reached 0, the view is detached and the field cleared. A
                    // null field also stops the loop in closeLogo.
                    if (!isLogoVisible) {
                        Logger.debug(TAG, "remove logo come here");
                        mFrameLayout.removeView(mLogoView);
                        mLogoView = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };


    }

    /**
     * The low byte comes first because WifiInfo keeps the address in little-endian order. For
     * example, 0x0101A8C0 gives 192.168.1.1. Shift binds tighter than &, so the last term still
     * masks the sign-extended top byte.
     */
    public static String intIP2StringIP(int ip) {
        return
                (ip & 0xFF) + "." +
                        ((ip >> 8) & 0xFF) + "." +
                        ((ip >> 16) & 0xFF) + "." +
                        (ip >> 24 & 0xFF);
    }

    public static void invite(String title, String description) {
        FacebookHelper.getInstance().invite(title, description);
    }

    public static boolean isApkInDebug() {
        try {
            ApplicationInfo info = AppActivity.getContext().getApplicationInfo();
            // The debuggable flag comes from the installed app's manifest; onCreate uses it to
            // switch debug and warn logging on.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isLoggedIn() {
        return FacebookHelper.getInstance().isLoggedIn();
    }

    public static boolean isNetWorkAvailable()
    {
        Context context = AppActivity.getContext();
        ConnectivityManager connec = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Unlike networkReachable, this uses the stored activity and has no try. It reports only
        // whether an active network is available, not its type.
        NetworkInfo networkinfo = connec.getActiveNetworkInfo();
        if( networkinfo != null && networkinfo.isAvailable()) {
            return true;
        }
        return false;
    }

    private static boolean isServiceRunning(Context context, String serviceClassName) {
        final ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // At most 100 running services are examined, and the match is on the full class name.
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(100);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (serviceClassName.equals(runningServiceInfo.service.getClassName())){
                return true;
            }
        }
        return false;
    }

    public static void login(final String callback) {
        FacebookHelper.getInstance().login(callback);
    }

    public static void logout() {
        Logger.debug(TAG, "facebook logout");
        FacebookHelper.getInstance().logout();
    }

    //make sure boot finished
    public static void nativeBootFinish()
    {
        Logger.debug(TAG, "nativeBootFinish finished");
        // Script calls this when the game has booted; it starts the splash fade.
        getContext().closeLogo();
    }

    public static boolean networkReachable()
    {
        try {
            // Uses the Cocos helper's activity; any exception, including a null context, is logged
            // and yields false.
            Context context = Cocos2dxHelper.getActivity();
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connMgr.getActiveNetworkInfo();
            return (info != null && info.isAvailable());
        } catch (Exception e) {
            Log.w("networkReachable", "ConnectivityManager can not get");
        }

        return false;
    }


    public  static  int onConnectChange(int connect_type){
        // Script is notified only when a previous value exists and differs. With net_state 2 and
        // input 0, script receives onConnectChange(2, 0). The first call, or a repeat of the same
        // value, only stores the value.
        if (-1 != net_state && connect_type != net_state) {
            final AppActivity context = AppActivity.getContext();
            if (context != null) {
                JSONArray params = new JSONArray();
                params.put(net_state);
                params.put(connect_type);
                context.callJS("onConnectChange", params);
            }
        }
        // Stored and returned in every case, so callers get back the type they passed in.
        net_state = connect_type;
        return net_state;
    }

    public static void openAppMarket(String url, String fallbackUrl) {
        Logger.debug("openAppMarket", "market : " + url );
        Logger.debug("openAppMarket", "web: " + fallbackUrl);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // The URL opens through a chooser titled "SELECT". The fallback URL is used only if
            // building the intent or starting the chooser throws.
            AppActivity.getContext().startActivity(Intent.createChooser(intent, "SELECT"));
        }catch (Exception e){
            e.printStackTrace();
            openWebView(fallbackUrl);
        }
    }

    static public void openFaceBookApp(String url,String FBId)
    {
       Logger.debug(TAG,"openFaceBookApp");
       try{
           // Throws NameNotFoundException when the Facebook app is not installed.
           AppActivity.getContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);

           Logger.debug(TAG,"startActivity1");
           Uri uri = Uri.parse("fb://page/" + FBId );

           AppActivity.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
       } catch (PackageManager.NameNotFoundException e){
           Logger.debug(TAG,"startActivity2");
           openWebView(url);
       }
       catch (Exception e)
       {
           Logger.debug(TAG,"startActivity3");
           openWebView(url);
       }
    }

    public static void openSettingActivity(){
        try{
            Intent localIntent = new Intent();
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Logger.debug(TAG,"getPackageName(): "+AppActivity.getContext().getPackageName());
            // A package: URI of this app selects its own details screen in system settings.
            localIntent.setData(Uri.fromParts("package", AppActivity.getContext().getPackageName(), null));

            AppActivity.getContext().startActivity(localIntent);
        }catch(Exception e){
            Logger.debug("openSettingActivity","openSettingActivity Exception");
        }
    }

    public static void openWebView(String aUrl) {
        Logger.debug("openWebView", aUrl);
        try{
            // An empty URL is ignored. A null URL throws on isEmpty and is caught and logged
            // below.
            if(!aUrl.isEmpty()) {
                final Uri uri = Uri.parse(aUrl);
                AppActivity.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        } catch (Exception e) {
            Log.e("openWebView ", e.toString());
        }
    }

    public static String saveInfoToLocalFile(String info, String filename) {
        Logger.debug(TAG,"saveInfoToLocalFile fileName: " + filename);
        if(filename.isEmpty())
        {
            Log.e(TAG, "saveInfoToLocalFile: filename is empty");
            return null;
        }
        // Uses the same path rule as getLoaclFilePath and returns the path built here to the
        // caller.
        String filePath= getContext().getFilesDir() + "/" + filename;
        File file = new File(filePath);
        FilesHelper.getInstance().writeFile(file, info);
        return filePath;
    }

    public static void setLocalNotification(String tag, String time, String title, String text) {
        Logger.debug(TAG,"setLocalNotification nid=" + tag + " time=" + time + "java Time:" + System.currentTimeMillis());
        try {
            JSONObject param =new JSONObject();
            param.put("title",title);
            param.put("text", text);
            // The tag is the alarm ID. Cancelling first means a repeated tag replaces the earlier
            // alarm instead of adding another. Only JSONException is caught, so a non-numeric tag
            // or time throws to the caller.
            int alarmId = Integer.parseInt(tag);
            AlarmTimerUtil.getInstance().cancelAlarm(alarmId);
            AlarmTimerUtil.getInstance().setAlarmTimer(alarmId, Long.parseLong(time), param);
        }catch (JSONException e){
            Log.e(TAG,e.toString());
        }
    }

    public static void share(String image, String callback) {
        FacebookHelper.getInstance().share(image, callback);
    }

    public static int startAlbumSelection(int type,String get_img_path) {
        // Saved first so the permission result handler can repeat this call with the same
        // arguments.
        OpenAlbumCallBackName = get_img_path;
        sAlbumSelectionType = type;
        try {
            Logger.debug("appActivity", "startAlbumSelection");
            // From API 23, if any storage permission is missing, both are requested under code 1
            // and 0 is returned. For example, with read granted and write denied, the album is not
            // opened until onRequestPermissionsResult handles code 1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
                for(int i=0;i<permissions.length;i++)
                {
                    String permission = permissions[i];
                    int permissionCheck = ContextCompat.checkSelfPermission(Cocos2dxHelper.getActivity(), permission);
                    //判断
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        getPermissions(permissions,1);
                        Logger.debug("appActivity", "startAlbumSelection if  : "+type);
                        return 0;
                    }
                }
            }
            Intent i = new Intent(Cocos2dxHelper.getActivity(), AlbumActivity.class);
            i.putExtra("type", type);
            i.putExtra("callbackName",get_img_path);
            Cocos2dxHelper.getActivity().startActivity(i);
            Logger.debug("appActivity", "startAlbumSelection else  : "+type);
            // 1 means the album activity was started; 0 means a permission request is pending or
            // an exception occurred.
            return 1;
        } catch (Exception e) {
            Logger.debug("appActivity", "startAlbumSelection Exception : "+e.toString());
            return 0;
        }
    }

    private void updatelogoAlpha() {
        // Each step subtracts 8: 255, 247, down to 7. The next step would go negative, so the
        // alpha is clamped to 0 and the logo is marked hidden. That is 32 steps of about 10 ms
        // each.
        if ((logo_alpha - 8) >= 0) {
            logo_alpha = logo_alpha - 8;
        } else {
            logo_alpha = 0;
            isLogoVisible = false;
        }
        if (null != mHandler) {
            // The message is empty; the handler reads logo_alpha when it runs, not when the
            // message was sent.
            mHandler.sendMessage(mHandler.obtainMessage());
        }
    }

    //JAVA CALL TO VIBRATE
    public static void vibrate(int durationInMilliseconds) {
        Logger.debug(TAG, "vibrate");
        VibrateHelper.getInstance().vibrate(durationInMilliseconds);
    }

    public void callJS(final String func, final JSONArray params) {
         // Wraps the call in the __REGFUN__ table. Parameters [2, 0] for onConnectChange give
         // jsb["__REGFUN__"]["onConnectChange"].apply(null,[2,0]); null parameters become [].
         callJS("jsb[\"__REGFUN__\"][\"" + func + "\"].apply(null," + (null == params ? new JSONArray() : params).toString() + ");");
    }
    public void closeLogo()
    {
        Logger.debug("appActivity", "onGameLoadComplete");
        try {
            // The fade runs on a new thread, so the sleeps do not block the UI thread; each step
            // is applied through mHandler.
            new  Thread(new Runnable() {
                @Override
                public void run() {
                    Logger.debug(TAG,"remove logo");
                    // Runs until the alpha reaches 0 or the view is gone. An interrupt is only
                    // logged, and the loop keeps going.
                    while (isLogoVisible && mLogoView != null){
                        try {
                            Thread.sleep(10);
                            updatelogoAlpha();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void dispatchNativeResultEvent(final String eventName, final int retcode, final String msg, final String data) {
        // The quotes are pre-escaped as \" because this JSON ends up inside a double-quoted script
        // string. The data is Base64-encoded, so retcode 0, msg "ok" and data "hi" give
        // {\"result\": 0, \"message\": \"ok\" , \"data\": \"aGk=\"}.
        final String userData = "{\\\"result\\\": " + retcode + ", \\\"message\\\": \\\"" + msg + "\\\" , \\\"data\\\": \\\"" + eventDataEncode(data) + "\\\"}";
        String dispatched = "var event = new cc.Event.EventCustom(\"" + eventName + "\", false);";
        dispatched += "event.setUserData(\"" + userData + "\");";
        // Dispatches a non-bubbling custom event named eventName through the director, carrying
        // the JSON text as its user data.
        dispatched += "cc.director.dispatchEvent(event);";
        Logger.debug(TAG, dispatched);
        callJS(dispatched);
    }

    public void callJS(final String func, final String params) {
        // The parameter string is spliced into the argument list as script source, not quoted. "0"
        // passes the number 0, while "" or null passes no arguments.
        callJS("jsb[\"__REGFUN__\"][\"" + func + "\"].apply(null,[" + (null == params ? "" : params) + "]);");
    }

    public void callJS(final String script) {
        // Script must run on the GL thread, where the Cocos JavaScript runtime lives; evaluation
        // errors are only logged.
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug(TAG, "JSCODE:" + script);
                try {
                    Cocos2dxJavascriptJavaBridge.evalString(script);
                } catch (Exception e) {
                    Log.e(TAG, "RUN JSCODE ERROR: " + e.getMessage());
                }
            }
        });
    }

    public int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's status bar height dimension by name. When it is not found, the
        // ID is 0 and the result stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height","dimen", "android");
        if(resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        Log.d("dev","**getStatusBarHeight**"+result);
        return  result;
    }

    //实名认证sdk登录需实现如下
    public static void RealNameSdkLogin(int tag) {}

    public static String getAdvertisingId() {
        try {
            // getAdvertisingIdInfo blocks and throws if called on the main thread. That failure,
            // like any other, is logged and yields "".
            return AdvertisingIdClient.getAdvertisingIdInfo(getContext()).getId();
        } catch (Exception e) {
            Logger.error(TAG, "getAdvertisingId: " + e);
            return "";
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to both the SDK manager and the Facebook helper, so either one's request
        // codes are handled.
        SdkLifecycleManager.getInstance().onActivityResult(requestCode, resultCode, data);
        FacebookHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        try {
            Logger.debug(TAG,"on activity BackPressed");
            // super.onBackPressed is not called, so back handling is left entirely to
            // SdkLifecycleManager.
            SdkLifecycleManager.getInstance().onBackPressed();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // Here the manager is called before super, as in onStart and the save and restore
        // callbacks; the other callbacks call super first.
        SdkLifecycleManager.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API 28, window content is never laid out into the display cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            getWindow().setAttributes(lp);
        }

        // A non-root instance keeps only the window setup: it does not replace aContext,
        // initialise the helpers or register the receiver.
        if (!this.isTaskRoot()) {
            return;
        }
        AppActivity.aContext = this;
        SdkLifecycleManager.getInstance().init(this);

        // Debug and warn logging are on only in debuggable builds.
        Logger.setDebugEnabled(AppActivity.isApkInDebug());
        Logger.setWarnEnabled(AppActivity.isApkInDebug());

        //init logo
        this.initLogo();
        FacebookHelper.getInstance().init(this);
        PermissionUtil.getInstance().init(this);
        FirebaseHelper.getInstance().init(this);
        MFirebaseMessagingService.setAppActivity(this);
        AlarmTimerUtil.getInstance().init(this);
        FilesHelper.getInstance().init(this);
        VibrateHelper.getInstance().init(this);
        // The service is started only when no running service with that class name is found.
        if (!isServiceRunning(this, DaemonService.class.getName())) {
            startService(new Intent(this, DaemonService.class));
        }
        // Keeps the screen on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.InitFcm(); //注册ChinnaId
        closeAndroidPDialog();

        //init  NetworkChange
        broadcastReceiver = new NetworkStateBroadcastReceiver();

        // Listens for both connectivity changes and Wi-Fi state changes.
        IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(broadcastReceiver,networkFilter);

        // The height is only logged; the return value is not used.
        getStatusBarHeight(this);

        VibrateManager.getInstance().init(this);
        //https请求使用平台默认的主机名校验
        this.initHostnameVerifier();
        Log.d("U8SDK", "init start");

    }//end onCreate

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        final Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // RGB565 colour with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        SdkLifecycleManager.getInstance().createView(glSurfaceView, this);
        return glSurfaceView;
    }

    @Override
    protected void onDestroy() {
        // Only the instance that registered the receiver, the one stored in aContext, unregisters
        // it.
        if (broadcastReceiver!=null && aContext == this){
            aContext.unregisterReceiver(broadcastReceiver);
        }
        // Mirrors onCreate: only the task root, which initialised the manager, tears it down.
        if (this.isTaskRoot()) {
            SdkLifecycleManager.getInstance().onDestroy();
        }
        VibrateManager.getInstance().exit();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        SdkLifecycleManager.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SdkLifecycleManager.getInstance().onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A cancelled request delivers empty arrays; that case is only logged in the else branch.
        if(permissions.length >= 1 && grantResults.length >= 1)
        {
            // Code 1 is the album flow from startAlbumSelection. Only the first result is checked,
            // and the return skips the code-100 check below.
            if (requestCode == 1) {
                // If request is cancelled, the result arrays are empty.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //choice Photo
                    AppActivity.startAlbumSelection(AppActivity.sAlbumSelectionType, AppActivity.OpenAlbumCallBackName);
                } else {
                    // The album callback receives the argument 0 on denial.
                    callJS(AppActivity.OpenAlbumCallBackName, "0");
                }
                return;
            }
            else if (requestCode == 2){
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
            }
            else if(requestCode == 3)
            {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Logger.debug("PermissionsResult", "grantResults is success");
                } else {
                    // The empty parameter string calls onRequestPermissionsFail with no arguments.
                    callJS("onRequestPermissionsFail","");
                }

            }
            else if(requestCode == 5)
            {
                Logger.debug(TAG, "get permission result = " + grantResults[0]);
                // For code 5, script's onAfterGetUUid receives 1 when granted. On denial it
                // receives 2 if any requested permission reports no rationale to show, and 0
                // otherwise.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    callJS("onAfterGetUUid","1");
                }else{
                    boolean hasNoPermissions = false;
                    for (String deniedPermission : permissions) {
                        boolean flag = ActivityCompat.shouldShowRequestPermissionRationale(this, deniedPermission);
                        Logger.debug(TAG, "get permission deniedPermission = " + deniedPermission + " flag = " + flag);
                        // A false rationale flag after a denial usually means the user chose not
                        // to be asked again; one such permission is enough to send 2.
                        if (!flag) {
                            hasNoPermissions = true;
                        }
                    }
                    if(hasNoPermissions)
                    {
                        Logger.debug(TAG, "get permission hasNoPermissions = " + hasNoPermissions);
                        callJS("onAfterGetUUid","2");
                    }else{
                        Logger.debug(TAG, "get permission hasNoPermissions = " + hasNoPermissions);
                        callJS("onAfterGetUUid","0");
                    }
                }
            }
            if (100 == requestCode) {
                // Code 100 is only logged here.
                Logger.debug(TAG, "on permission result: will send appInstall event to ss");
            }
        }
        else{
            Logger.debug("PermissionsResult","grantResults length is 0");
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SdkLifecycleManager.getInstance().onRestart();
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        SdkLifecycleManager.getInstance().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        Log.w(TAG, "onResume: ");
        super.onResume();
        SdkLifecycleManager.getInstance().onResume();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        SdkLifecycleManager.getInstance().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        SdkLifecycleManager.getInstance().onStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SdkLifecycleManager.getInstance().onStop();
    }


}
