/*
 * Connects the Facebook SDK to the app's activity for login, logout, profile and friend queries,
 * game requests and link sharing. Each of these reports back through
 * activity.dispatchNativeResultEvent with the caller's callbackId and a code: 0 for success, 1 for
 * cancel, 2 for error. init must run first to store the activity and create the CallbackManager;
 * if it has not, invite, login and share only log a line and dispatch nothing. Dialog and login
 * results arrive through the CallbackManager, so the activity has to forward its onActivityResult
 * here before those callbacks fire.
 */
package com.sollatro.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookHelper {
    /**
     * These three codes are the second argument of every dispatchNativeResultEvent call here, so
     * the receiving side must read them with the same numbers.
     */
    private int resultSuccess = 0;
    private int resultCancel = 1;
    private int resultError = 2;

    /**
     * Created lazily by getInstance on first use and shared afterwards.
     */
    private static FacebookHelper instance;
    private AppActivity activity = null;
    /**
     * Created in init and shared by every dialog and login callback registered here;
     * onActivityResult feeds activity results into it.
     */
    private CallbackManager callbackManager = null;
    //Facebook getInstance
    static FacebookHelper getInstance() {
        if (instance == null) {
            instance = new FacebookHelper();
        }
        return instance;
    }

    /**
     * Requests up to 50 friends with name and id for the current access token. A non-null array is
     * dispatched as a JSON string with code 0, and a null array gives code 2 with empty data. If
     * building or starting the request throws, only a warning is logged, so the callbackId gets no
     * answer. The callback uses activity, so init must have run before the response arrives.
     */
    public void getFriendProfiles(String callbackId)
    {
        try {
            GraphRequest request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONArrayCallback() {
                        @Override
                        public void onCompleted(JSONArray array, GraphResponse response) {
                            if (array != null) {
                                activity.dispatchNativeResultEvent(callbackId, resultSuccess, "", array.toString());
                            } else {
                                activity.dispatchNativeResultEvent(callbackId, resultError, "", "");
                            }
                        }
                    });
            Bundle parameters = new Bundle();
            parameters.putString("fields", "name, id");
            parameters.putString("limit", "50");
            request.setParameters(parameters);
            request.executeAsync();
        } catch (Exception e) {
            Log.w("FacebookHelper", "getFriendProfiles: " + e.getMessage());
        }
    }

    /**
     * Requests id, name, email, gender and a 400-pixel-wide picture for the current user. A null
     * object is dispatched as code 2 with empty data.
     */
    public void getMeProfile(String callbackId)
    {
        try {
            GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            if (object == null) {
                                activity.dispatchNativeResultEvent(callbackId, resultError, "", "");
                                return;
                            }

                            try{
                                // Flattens the picture: {"id":"1","picture":{"data":{"url":"u"}}}
                                // becomes {"id":"1","head":"u"} before it is dispatched.
                                String url = object.getJSONObject("picture").getJSONObject("data").getString("url");
                                object.put("head", url);
                                object.remove("picture");
                                activity.dispatchNativeResultEvent(callbackId, resultSuccess, "", object.toString());
                            }catch(Exception e) {
                                activity.dispatchNativeResultEvent(callbackId, resultSuccess, "", object.toString());
                            }
                        }
                    });
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id, name, email, gender, picture.width(400)");
            request.setParameters(parameters);
            request.executeAsync();
        } catch (Exception e) {
            Log.w("FacebookHelper", "getMeProfiles: " + e.getMessage());
        }
    }
    /**
     * Must run before invite, login, share or onActivityResult. Calling it again makes a new
     * CallbackManager, and callbacks registered on the old one no longer receive the results
     * forwarded here.
     */
    public void init(AppActivity activity)
    {
        this.activity = activity;
        this.callbackManager = CallbackManager.Factory.create();
    }

    /**
     * params is a JSON object whose optional "message" and "id" strings become the request's
     * message and data payload; a missing key stays "". Malformed JSON logs a warning and returns
     * without dispatching anything.
     */
    public void invite(String params, String callbackId)
    {
        if (this.activity == null || this.callbackManager == null) {
            Log.w("FacebookHelper", "mContent is not init");
            return;
        }
        String id = "";
        String message = "";
        try {
            JSONObject json = new JSONObject(params);
            if (json.has("message"))
                message = json.getString("message");
            if (json.has("id"))
                id = json.getString("id");
        } catch (Exception excParseJson) {
            Log.w("FacebookHelper", "invite parse json error");
            return;
        }
        Log.d("FacebookHelper", "invite id: " + id + ", message: " + message);

        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage(message)
                .setData(id)
                .build();

        // Each call builds a new dialog and registers its callback on the shared CallbackManager.
        GameRequestDialog gameRequestDialog = new GameRequestDialog(this.activity);
        gameRequestDialog.registerCallback(this.callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                Log.d("FacebookHelper", "invite: success");
                // All three outcomes dispatch null data, unlike the profile queries, which send ""
                // on error.
                activity.dispatchNativeResultEvent(callbackId, resultSuccess, "", null);
            }

            @Override
            public void onCancel() {
                Log.d("FacebookHelper", "invite: cancel");
                activity.dispatchNativeResultEvent(callbackId, resultCancel, "", null);
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("FacebookHelper", "invite: error");
                activity.dispatchNativeResultEvent(callbackId, resultError, "", null);
            }
        });

        // When the dialog cannot be shown, the caller gets code 2 at once instead of waiting for a
        // callback.
        if (!gameRequestDialog.canShow(content)) {
            Log.d("FacebookHelper", "invite: GameRequestDialog can not show");
            activity.dispatchNativeResultEvent(callbackId, resultError, "", null);
            return;
        }

        // An exception from show is only logged; no result is dispatched for it.
        try {
            gameRequestDialog.show(content);
        } catch (Exception e) {
            Log.w("FacebookHelper", "invite: " + e.getMessage());
        }
    }

    /**
     * True only when a current token exists and has not expired; it does not need init.
     */
    public boolean isLoggedIn()
    {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return (accessToken != null) && !accessToken.isExpired();
    }

    /**
     * Registers the callback on the LoginManager singleton before starting the flow, so it is in
     * place when the result comes back through onActivityResult.
     */
    public void login(String callbackId)
    {
        if (this.activity == null || this.callbackManager == null) {
            Log.w("FacebookHelper", "mContent is not init");
            return;
        }
        // Login
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                Log.d("FacebookHelper", "login: success");
                activity.dispatchNativeResultEvent(callbackId, resultSuccess, "", "");
            }

            @Override
            public void onCancel() {
                Log.d("FacebookHelper", "login: cancel");
                activity.dispatchNativeResultEvent(callbackId, resultCancel, "", "");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("FacebookHelper", "login: error");
                activity.dispatchNativeResultEvent(callbackId, resultError, "", "");
            }
        });
        try {
            // Asks for profile, email, gender and friends read permissions; the fields that
            // getMeProfile and getFriendProfiles request depend on these grants.
            LoginManager.getInstance().logInWithReadPermissions(this.activity,
                    Arrays.asList("public_profile", "email", "user_gender", "user_friends"));
        } catch (Exception e) {
            Log.w("FacebookHelper", "login: " + e.getMessage());
        }
    }

    public void logout()
    {
        try {
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            Log.w("FacebookHelper", "logout: " + e.getMessage());
        }
    }

    /**
     * Must be called from the activity's own onActivityResult; without it the login, invite and
     * share callbacks never run.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (this.callbackManager == null) {
            Log.w("FacebookHelper", "mContent is not init");
            return;
        }
        Log.e("FacebookHelper", "onActivityResult:requestCode= " + requestCode + ";resultCode=" + resultCode);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * params is a JSON object with optional "link" and "quote" strings. The link is always set as
     * the content URL, even when it is empty, and the quote is attached only when it is non-empty.
     */
    public void share(String params, String callbackId)
    {
        if (this.activity == null || this.callbackManager == null) {
            Log.w("FacebookHelper", "mContent is not init");
            return;
        }
        Log.d("FacebookHelper", "share msg:" + params);
        String quote = "";
        String link = "";
        try {
            JSONObject json = new JSONObject(params);
            if (json.has("link"))
                link = json.getString("link");
            if (json.has("quote"))
                quote = json.getString("quote");
        } catch (Exception excParseJson) {
            Log.w("FacebookHelper", "share parse json error");
            return;
        }
        ShareLinkContent.Builder contentBuilder = new ShareLinkContent.Builder();
        contentBuilder.setContentUrl(Uri.parse(link));
        if (!quote.isEmpty())
            contentBuilder.setQuote(quote);
        ShareLinkContent content = contentBuilder.build();
        ShareDialog shareDialog = new ShareDialog(this.activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d("FacebookHelper", "share: success");
                activity.dispatchNativeResultEvent(callbackId, resultSuccess, "", null);
            }

            @Override
            public void onCancel() {
                Log.d("FacebookHelper", "share: cancel");
                activity.dispatchNativeResultEvent(callbackId, resultCancel, "", null);
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("FacebookHelper", "share: error");
                activity.dispatchNativeResultEvent(callbackId, resultError, "", null);
            }
        });

        // Checks whether the dialog can show this content class, not the built content, and
        // answers code 2 at once when it cannot.
        if (!ShareDialog.canShow(ShareLinkContent.class)) {
            Log.d("FacebookHelper", "share: ShareDialog can not show");
            activity.dispatchNativeResultEvent(callbackId, resultError, "", null);
            return;
        }

        // An exception from show is only logged, so no result is dispatched for it.
        try {
            shareDialog.show(content);
        } catch (Exception e) {
            Log.w("FacebookHelper", "share: " + e.getMessage());
        }
    }
}
