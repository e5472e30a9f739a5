/*
 * Stand-in for the Facebook SDK, a sign-in and social service that is not reachable here. No
 * dialog is shown and only link content can be shown: a link with an http(s) address is shared at
 * once (onSuccess), any other fails (onError), as the service refuses it.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private FacebookCallback<Sharer.Result> callback = null;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return ShareLinkContent.class.equals(contentType);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        if (callback == null) {
            return;
        }
        Uri url = content.getContentUrl();
        if (url == null || !("http".equals(url.getScheme()) || "https".equals(url.getScheme()))) {
            callback.onError(new FacebookException("A share needs an http(s) link"));
        } else {
            callback.onSuccess(new Sharer.Result());
        }
    }
}
