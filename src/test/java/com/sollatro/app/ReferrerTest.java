/*
 * Tests that an install referrer reaches the ad server as a posted form, whether it comes from the
 * install-referrer broadcast or is set directly on ReferrerTask. The tests also check that a Play
 * Store package installed in the shadow package manager leads to the Install Referrer API. Before
 * each test a loopback HttpServer is started on a free port and set as the HTTP proxy, so the
 * app's ad requests land in posts. After each test the previous proxy properties are restored and
 * the server is stopped. nextPost takes one recorded request and turns its body into query
 * parameters for the assertions.
 */
package com.sollatro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The ad server is a small server on 127.0.0.1, reached as the http proxy. */
@RunWith(RobolectricTestRunner.class)
public class ReferrerTest {
    /**
     * Filled on the server's handler thread and read on the test thread; the blocking queue lets
     * nextPost wait for a request that is sent asynchronously.
     */
    private final BlockingQueue<String> posts = new LinkedBlockingQueue<>();
    private HttpServer server;
    private String proxyHost;
    private String proxyPort;

    @Before
    public void startAdServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back for http.proxyPort; a
        // backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Through a proxy the request URI is the absolute URL with its own query, so each
                // record has two '?' marks: the URL's query, then the body after the added '?'.
                posts.add(exchange.getRequestURI() + "?" + new String(exchange.getRequestBody().readAllBytes()));
                // The length 2 matches the two bytes of "ok" written below.
                exchange.sendResponseHeaders(200, 2);
                OutputStream out = exchange.getResponseBody();
                out.write("ok".getBytes());
                out.close();
            }
        });
        server.start();
        // The earlier values, possibly null, are kept so stopAdServer can undo the change for
        // later tests in the same JVM.
        proxyHost = System.getProperty("http.proxyHost");
        proxyPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopAdServer() {
        restore("http.proxyHost", proxyHost);
        restore("http.proxyPort", proxyPort);
        server.stop(0);
    }

    private static void restore(String key, String value) {
        // System.setProperty throws NullPointerException on a null value, so a property that was
        // unset is cleared instead.
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    /** The form of the next post, with the URL it was sent to as its path. */
    private Uri nextPost() throws InterruptedException {
        // Null after 20 seconds means no request arrived, which fails the assertNotNull below.
        String post = posts.poll(20, TimeUnit.SECONDS);
        assertNotNull(post);
        assertTrue(post, post.startsWith("http://ad.gameserver.example/threepoker/Application/api.ad.php?m=Googlead&a=akapp?"));
        // The lazy pattern removes the URL's own query between the two '?' marks; for example
        // "...api.ad.php?m=Googlead&a=akapp?referer=x" becomes "...api.ad.php?referer=x", so the
        // body's fields read as query parameters.
        return Uri.parse(post.replaceFirst("\\?.*?\\?", "?"));
    }

    @Test
    public void referrerBroadcastIsPostedToTheAdServer() throws Exception {
        AppActivity activity = AppHost.start();
        Intent broadcast = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(activity.getPackageName());
        activity.sendBroadcast(broadcast);
        AppHost.idle();
        // The first broadcast has no referrer extra; because the first post must carry this
        // referrer, that broadcast is expected to post nothing.
        activity.sendBroadcast(broadcast.putExtra("referrer", "utm_source=friends&utm_medium=invite"));
        AppHost.idle();

        Uri form = nextPost();
        assertEquals("utm_source=friends&utm_medium=invite", form.getQueryParameter("referer"));
        assertEquals(AppActivity.getAdvertisingId(), form.getQueryParameter("aid"));
        assertEquals("1", form.getQueryParameter("step"));
        assertEquals("1.0", form.getQueryParameter("app_version"));
        assertEquals(Build.VERSION.RELEASE, form.getQueryParameter("os_version"));
        // The field is expected to be sent, but empty.
        assertEquals("", form.getQueryParameter("imeiInfo"));
        // With no user id, IMEI or retry there is no further step: the task ends.
        ReferrerTask.getInstance().get(20, TimeUnit.SECONDS);
        // Polls without waiting: the task has already finished, so any further request would
        // already be queued.
        assertNull(posts.poll());
    }

    @Test
    public void referrerIsPostedWhenTheAppVersionCannotBeRead() throws Exception {
        ReferrerTask task = new ReferrerTask();
        // No package of this name is installed, so reading the app's version fails; the post is
        // still expected, with an empty app_version.
        task.setContext(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.damu.mtk.uninstalled";
            }
        });
        task.setReferer("utm_source=mail");
        task.execute().get(20, TimeUnit.SECONDS);
        Uri form = nextPost();
        assertEquals("utm_source=mail", form.getQueryParameter("referer"));
        assertEquals("", form.getQueryParameter("app_version"));
    }

    @Test
    public void recentPlayStoreIsAskedThroughTheInstallReferrerApi() {
        AppActivity activity = AppHost.start();
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        playStore.versionCode = 80837300;
        // The broadcast below therefore finds a Play Store package with this version code.
        shadowOf(activity.getPackageManager()).installPackage(playStore);
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(activity.getPackageName())
                .putExtra("referrer", "utm_source=store"));
        AppHost.idle();
        boolean asked = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InstallRefererReceiver")) {
            // Any log line with this prefix counts; the setup result code after the prefix is not
            // checked.
            asked |= item.msg.startsWith("onInstallReferrerSetupFinished code : ");
        }
        assertTrue(asked);
    }
}
