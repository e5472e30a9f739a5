/*
 * Stand-in for the Facebook SDK, a sign-in and social service that is not reachable here. No
 * dialog is shown: a request with a message is sent at once (onSuccess), one without a message
 * fails (onError), as the service refuses it.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {
    private FacebookCallback<Result> callback = null;

    public GameRequestDialog(Activity activity) {
    }

    public static final class Result {
        Result() {
        }
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public boolean canShow(GameRequestContent content) {
        return true;
    }

    public void show(GameRequestContent content) {
        if (callback == null) {
            return;
        }
        if (content.getMessage() == null || content.getMessage().isEmpty()) {
            callback.onError(new FacebookException("A game request needs a message"));
        } else {
            callback.onSuccess(new Result());
        }
    }
}
