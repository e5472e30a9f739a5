/*
 * Stand-in for the Facebook SDK, a sign-in and social service that is not reachable here. The
 * graph is not reached: a request answers on the main looper with the JSON that ANSWERS holds for
 * its path, which only tests fill, and fails (null) when there is none or no valid token.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    /** Graph path ("me", "me/friends") to the JSON object the graph would answer. */
    public static final Map<String, String> ANSWERS = new HashMap<>();

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private interface Callback {
        void onCompleted(JSONObject answer, GraphResponse response) throws JSONException;
    }

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", new Callback() {
            @Override
            public void onCompleted(JSONObject answer, GraphResponse response) {
                callback.onCompleted(answer, response);
            }
        });
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", new Callback() {
            @Override
            public void onCompleted(JSONObject answer, GraphResponse response) throws JSONException {
                callback.onCompleted(answer == null ? null : answer.getJSONArray("data"), response);
            }
        });
    }

    /** The stand-in answers the whole object for a path: the asked fields are not applied. */
    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String raw = accessToken == null || accessToken.isExpired() ? null : ANSWERS.get(graphPath);
                try {
                    callback.onCompleted(raw == null ? null : new JSONObject(raw), new GraphResponse());
                } catch (JSONException e) {
                    throw new FacebookException(e.toString());
                }
            }
        });
    }
}
