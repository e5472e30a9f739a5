/*
 * Sends install-attribution data to a fixed HTTP endpoint on a background thread and then scans
 * the referrer for a campaign value. A caller obtains the shared instance through getInstance,
 * sets the context and referrer, and then executes it. doInBackground calls checkAndSendData,
 * which reads the advertising ID, builds one form-encoded parameter map per step and posts each
 * map through sendDataToServer and postRequest. The step counter, the user id and the retry flag
 * decide how many posts are made before the loop ends.
 */
package com.sollatro.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

public class ReferrerTask extends AsyncTask<Void, Integer, Integer> {
    /**
     * Created lazily by getInstance and returned on every later call, so all callers share one
     * task and its fields.
     */
    private static ReferrerTask instance = null;
    private String referer ="";
    private String userId ="";
    private Boolean contextSet = false;
    private Context context = null;
    private Boolean sendOnRetry = false;
    private Boolean newWays = false;
    ReferrerTask()
    {

    }

    /**
     * Makes one to three posts, or a single step-4 post when a user id is present, and then runs
     * parseReferrer even if an exception cut the loop short.
     */
    private void checkAndSendData()
    {

        Log.d("s2sReferrerReceiver", "checkAndSendDataToServer");
        try
        {
            AdvertisingIdClient.Info adInfo = null;

            try {
                // If any of these calls fails, the exception is only printed and adInfo stays
                // null.
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.context.getApplicationContext());
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


            String advertId = null;

            try{
                // With adInfo still null this throws, which is caught, so the post carries a null
                // aid that postRequest sends as an empty value.
                advertId = adInfo.getId();
            }catch (NullPointerException e) {
                e.printStackTrace();
            }


            Log.d("s2sReferrerReceiver", " advertId : " + advertId);

            boolean step4 = false;
            int step = 1;
            String MEID = "";
            boolean ExistMEID = false;

            do{
                // Each post after the first waits one second.
                if (step != 1)
                    Thread.sleep(1* 1000);

                if (userId.equals("")) {
                    step4 = false;
                } else {
                    step4 = true;
                }

                Log.d("s2sReferrerReceiver", "doInBackground UserId:"+userId);

                if (step4 == false) {
                    MEID = getImeiInfo();

                    // getImeiInfo returns "", so ExistMEID is false here.
                    ExistMEID =  !(MEID.equals("imei1:null&imei2:null") || MEID.equals("") || MEID.equals("imei1:null&imei2:null&imei:"));

                    // No later step is sent without a user id: the task ends.
                    if ((step == 2 && sendOnRetry == false) || (step > 2 && ExistMEID == false) || (step > 3))
                        break;
                } else {
                    // With a user id the post is labelled step 4, and step4 = true ends the loop
                    // after this single send.
                    step = 4;
                }


                String app_version = null;

                try {
                    String pName = this.context.getPackageName();
                    PackageInfo pinfo = this.context.getPackageManager().getPackageInfo(pName, 0);
                    app_version = pinfo.versionName;


                } catch (Exception e) {

                }

                String os_version = Build.VERSION.RELEASE;
                HashMap<String, String> param = new HashMap<>();
                param.put("referer", referer);
                param.put("aid", advertId);
                param.put("rdid", "");
                param.put("imeiInfo", MEID);
                param.put("app_version", app_version);
                param.put("os_version", os_version);
                param.put("sdk_version", app_version);
                param.put("step", step + "");
                param.put("user_id", userId);
                param.put("model", Build.MODEL);
                param.put("new_ways", newWays.toString());

                Log.d("s2sReferrerReceiver", "sendDataToServer step:" + step + "");
                this.sendDataToServer(param);
                // A step counts twice only when the MEID exists and sendOnRetry is set. Trace
                // without a user id and with sendOnRetry false: step 1 is sent, step becomes 2,
                // and the next pass breaks. With sendOnRetry true and no MEID, steps 1 and 2 are
                // sent and step 3 breaks. With both true, steps 1 and 3 are sent and step 4
                // breaks.
                if ((step == 1 && ExistMEID == true && sendOnRetry == true)) {
                    step++;
                }
                step++;

            }while (step4 == false);

        }
        catch (Exception ex)
        {
            //处理异常
            ex.printStackTrace();
        }

        parseReferrer(referer);
    }


    public static ReferrerTask getInstance()
    {
        if (instance == null)
        {
            instance = new ReferrerTask();
        }
        return instance;
    }

    /**
     * The callback runs only when the request completes without an exception. It receives the
     * status code and the body, or "" for a status other than 200. When any step throws, the error
     * is logged and the callback is skipped.
     */
    private void postRequest(final String url, final HashMap<String, String> param, final ResultCallback callback) {
        HttpURLConnection conn = null;
        try {

            final StringBuilder sb = new StringBuilder();
            int i = 0;
            // HashMap iteration order is unspecified, so the order of the fields in the body can
            // vary.
            for(String key : param.keySet()){
                if(i > 0) sb.append("&");
                // A value that could not be read (the ad ID, the app version) is sent empty.
                sb.append(String.format("%s=%s", key, URLEncoder.encode(param.get(key) == null ? "" : param.get(key), "utf-8")));
                i ++;
            }
            String str = sb.toString();
            Log.d("s2sReferrerReceiver", "requestPost-param: " + str);
            final byte[] data = str.getBytes();
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each give up after 5 seconds.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.connect();
            final DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            out.write(data);
            out.flush();
            out.close();
            // get response
            str = "";
            if(conn.getResponseCode() == 200){
                // get data
                str = readStream(conn.getInputStream());
                Log.i("s2sReferrerReceiver", "requestPost: data=" + str);
            }else{
                Log.e("s2sReferrerReceiver", "requestPost: error=" + url);
            }
            // call callback
            callback.onResult(conn.getResponseCode(), str);
            // close conn
            conn.disconnect();

        } catch (Exception e) {
            Log.e("s2sReferrerReceiver", e.toString());
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    // Send Data to Server
    private void sendDataToServer(HashMap<String, String> param)
    {
        try
        {
            Log.d("s2sReferrerReceiver", "sendDataToServer :"+ param.toString());
            // The response is only logged. Neither the status nor the body affects the send loop.
            postRequest("http://ad.gameserver.example/threepoker/Application/api.ad.php?m=Googlead&a=akapp", param, new ResultCallback(){
                @Override
                public void onResult(int code, String data) {
                    Log.d("s2sReferrerReceiver", "OnResponse: " + data);
                }
            });
        }
        catch (Exception e)
        {
            Log.e("s2sReferrerReceiver", e.getMessage().toString());
        }
    }

    // Parse Referrer
    private void parseReferrer(String referrerCode)
    {
        // utm_source= takes precedence over campaignid=. Both keys are 11 characters long, which
        // is why 11 is added to reach the value.
        if(referrerCode.indexOf("utm_source=") != -1)
        {
            String campId = "";
            if (referrerCode.indexOf("&") != -1) {
                Integer nStart = referrerCode.indexOf("utm_source=") + 11;

                // the parameter may be the last one even if an '&' comes before it
                int nEnd = referrerCode.indexOf("&", nStart);
                // For "utm_source=abc&x=1", nStart is 11 and nEnd is 14, which yields "abc". When
                // no '&' follows the value, it runs to the end of the string.
                campId = referrerCode.substring(referrerCode.indexOf("utm_source=") + 11, nEnd != -1 ? nEnd : referrerCode.length());
            }
            else {
                campId = referrerCode.substring(referrerCode.indexOf("utm_source=") + 11, referrerCode.length());
            }
        }
        else if (referrerCode.indexOf("campaignid=") != -1)
        {
            String campId = "";
            if (referrerCode.indexOf("&") != -1) {
                Integer nStart = referrerCode.indexOf("campaignid=") + 11;

                int nEnd = referrerCode.indexOf("&", nStart);
                // This branch is reached only when utm_source= is absent, and it cuts the value
                // the same way.
                campId = referrerCode.substring(referrerCode.indexOf("campaignid=") + 11, nEnd != -1 ? nEnd : referrerCode.length());
            }
            else {
                campId = referrerCode.substring(referrerCode.indexOf("campaignid=") + 11, referrerCode.length());
            }
        }
    }

    private String getImeiInfo() {
        return "";
    }

    /**
     * Only the first non-null context is kept, and later calls are ignored. checkAndSendData uses
     * this context for the advertising ID and the package version, so it must be set before the
     * task executes.
     */
    public void setContext(Context context_)
    {
        if (contextSet == false && context_ != null) {
            this.context = context_;
            contextSet = true;
        }
    }

    public Boolean getContextSet()
    {
        return contextSet;
    }

    /**
     * Sent as the "new_ways" field on every post.
     */
    public void setNewWays(final boolean newWays_)
    {
        newWays =  newWays_;
    }

    /**
     * Sent as the "referer" field and scanned by parseReferrer after the posts. It must not be
     * null, because parseReferrer calls indexOf on it.
     */
    public void setReferer(final String referer_)
    {
        referer =  referer_;
    }

    /**
     * Reads until end of stream in 1024-byte chunks, closes the input and decodes with the
     * platform default charset. It returns null if reading fails.
     */
    public String readStream(InputStream in) {
        String outStr = null;
        try {
            //在内存中创建一个字节缓存区，当作临时存储区域代用
            ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
            //从流中每次读取1024字节
            byte[] bufferByte = new byte[1024];
            //一个临时变量，用于判断是否读取结束
            int len;
            //一次读取1024字节，让byteArray从0开始，写入1024字节，直到-1为止
            while ((len = in.read(bufferByte)) != -1) {
                byteArray.write(bufferByte, 0, len);
            }
            //关闭流对象
            byteArray.close();
            in.close();
            //将内存中的数据全部转换为字节数组
            byte[] data = byteArray.toByteArray();
            //将字节数组转换成字符串
            outStr = new String(data);
        } catch (Exception e) {
            Log.e("s2sReferrerReceiver", e.toString());
        }
        return outStr;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        Log.d("s2sReferrerReceiver", "onProgressUpdate");
    }

    @Override
    protected void onPreExecute() {
        Log.d("s2sReferrerReceiver", "onPreExecute");
    }

    @Override
    protected Integer doInBackground(Void... params) {
        Log.d("s2sReferrerReceiver", "doInBackground");

        // Runs on the AsyncTask worker thread, so the one-second sleeps and the blocking HTTP
        // calls stay off the main thread.
        checkAndSendData();

        // onPostExecute therefore always receives null.
        return null;
    }

    @Override
    protected void onPostExecute(Integer result) {
        Log.d("s2sReferrerReceiver", "onPostExecute");
    }
}
