/*
 * Gathers device identity and storage-permission state for the app's activity. getDeviceInfo joins
 * model, OS release, a /proc/cpuinfo value and the Android ID into one key:value string separated
 * by "&". getUuid returns a random id kept in a file through FilesHelper, so it survives restarts.
 * The storage methods check read and write external storage access and, when needed, open the
 * app's system settings page instead of showing a prompt. init must supply the activity first, and
 * FilesHelper must be initialized for the id file to be read or saved.
 */
package com.sollatro.app;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.UUID;

public class PermissionUtil {

    private AppActivity activity = null;

    private static PermissionUtil instance;
    private String tag = "PermissionUtil";

    private void log(String msg) {
        Logger.debug(tag, msg);
    }

    /**
     * Name of the id file in the private files directory; all reads and writes of it go through
     * FilesHelper.
     */
    private String uuidFileName = "_syscfg.jpg";

    /**
     * Returns "" when the lookup throws, for example while activity is still null.
     */
    private String getAndroidId() {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(activity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Log.e("getAndroidID"," Exception : " + e.toString());
            e.printStackTrace();
        }
        return androidId;
    }

    /**
     * Takes the first line of /proc/cpuinfo and returns the text after the first colon and its
     * whitespace, so "processor\t: 0" gives "0". Returns null when the file cannot be opened or
     * read. Both readers are closed in finally.
     */
    private String getCpuInfo() {
        String firstLine = "";
        String[] parts;
        FileReader fr = null;
        BufferedReader reader = null;
        try {
            fr = new FileReader("/proc/cpuinfo");
            reader = new BufferedReader(fr);
            firstLine = reader.readLine();
            parts = firstLine.split(":\\s+", 2);
            return parts[1];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fr != null) {
                    fr.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取PermissionUtil实例
     */
    static PermissionUtil getInstance() {
        if (instance == null) {
            instance = new PermissionUtil();
        }
        return instance;
    }


    /**
     * 获取已经生成的唯一的UUID， 如果磁盘中不存在UUID，那么就重新生成UUID并且保存到磁盘
     *
     * @return uuid, or "0" on error
     */
    private String getOrCreateUuid() {
        // A null result (FilesHelper not initialized) or an empty one (no file yet) creates a new
        // id: a random UUID with its dashes removed, which is 32 hex characters.
        String uuid = "";
        try {
            uuid = FilesHelper.getInstance().getLocalFileData(uuidFileName);
            Logger.debug(tag, " uuidLoacl = " + uuid + " end");
            if (uuid == null || uuid.isEmpty()) {
                Logger.debug(tag, "creater uuid");
                uuid = UUID.randomUUID().toString().replace("-", "");
                //Make sure and save the UUID to the local file
                String savedPath = FilesHelper.getInstance().saveInfoToLocalFile(uuid, uuidFileName);
                Logger.debug(tag, "creater loacal uuid flag" + (savedPath != null));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
        return uuid;
    }


    /**
     *send sysmessage
     * @param number
     * @param msg
     */
    public void sendSms(String number,String msg){
        // Starts an activity with the number and body as extras; the message is not sent until the
        // user acts in the app that opens.
        Uri uri = Uri.parse("smsto:");
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        it.putExtra("address", number);
        it.putExtra("sms_body", msg);
        it.setType("vnd.android-dir/mms-sms");
        getActivity().startActivity(it);
    }

    /**
     * get the now activity
     */
    public AppActivity getActivity() {
        return activity;
    }

    /**
     * get the device info
     */
    public String getDeviceInfo() {
        try {
            // Gives a string like "model:M&version_release:R&cpu:C&androidID:A". The cpu part
            // reads "null" when /proc/cpuinfo could not be read.
            String  deviceInfo = "model" + ":" + android.os.Build.MODEL + "&" +
                    "version_release" + ":" + android.os.Build.VERSION.RELEASE + "&" +
                    "cpu" + ":" + getCpuInfo() + "&" +
                    "androidID" + ":" + getAndroidId();
            log("deviceInfoParam = " + deviceInfo);
            return deviceInfo;
        } catch (Exception e) {
        }
        // Reached only when building the string throws, so the caller gets "".
        return "";
    }

    /**
     * 获取UUID
     * @return uuid, or "0" on error
     */
    public String getUuid() {
        String uuid = "";
        log("test UUID begin 1 !");

        try {
            log("saveUUIDFile begin test uuid 3!");

            // getOrCreateUuid catches its own exceptions and returns "0" itself, so this catch
            // adds a second fallback to the same value.
            uuid = getOrCreateUuid();

        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
        return uuid;
    }

    /**
     * 读取文件权限未授予时打开应用设置页面
     */
    public void requestStoragePermission() {
        // On API 23 and above, app settings open when READ_EXTERNAL_STORAGE is not granted, or
        // else when app-ops reports MODE_IGNORED. Below API 23, settings always open.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Intent appIntent = new Intent();
                appIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A "package:" URI with this app's name opens this app's own details page. Nothing
                // reports back to the caller whether access was then granted.
                appIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(appIntent);
                return;
            }

            AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
            // App-ops can ignore the operation even when the runtime permission reports granted,
            // so it is checked separately.
            int status = appOps.checkOp(AppOpsManager.OPSTR_READ_EXTERNAL_STORAGE, android.os.Process.myUid(), activity.getPackageName());
            if (status == AppOpsManager.MODE_IGNORED) {
                Intent appIntent = new Intent();
                appIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                appIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(appIntent);
                return;
            }
        } else {
            Intent appIntent = new Intent();
            appIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            appIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(appIntent);
            return;
        }
    }

    // Returns true as soon as either storage permission is granted.
    public boolean hasStoragePermission(){
        boolean flag = false;
        // Below API 23 permissions are granted at install time, so true is returned without any
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                flag = true;
            } else {
                flag = false;
            }
            Logger.debug(tag, " flag = " + flag);
            return flag;
        } else {
            Logger.debug(tag, " flag = " + "true");
            return true;
        }
    }

    /**
     * init PermissionUtil
     *
     * @param activity
     */
    public void init(AppActivity activity) {
        Log.d("PermissionUtil", "init");
        // Must run before any method that reads activity.
        this.activity = activity;
    }
}
