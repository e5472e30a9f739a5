/*
 * Robolectric tests for the Facebook bridge calls of AppActivity. Answers to Graph requests are
 * put in GraphRequest.ANSWERS and keyed by graph path. Each bridge call reports back by
 * dispatching a cc.Event.EventCustom whose user data is JSON with a result code and Base64 data.
 * event pulls that JSON out of the script at a given index, and data decodes its payload. A result
 * of 0 means success, and 2 is what the failure cases below report.
 */
package com.sollatro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.GraphRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    /**
     * Login state and the canned answers are reached through static calls, so each test clears the
     * answers and signs out to keep later tests independent.
     */
    @After
    public void signOut() {
        GraphRequest.ANSWERS.clear();
        AppActivity.logout();
    }

    /** The user data of the cc.Event.EventCustom that script i dispatches under name. */
    private static JSONObject event(int i, String name) throws JSONException {
        String script = AppHost.scripts().get(i);
        assertTrue(script, script.startsWith("var event = new cc.Event.EventCustom(\"" + name + "\", false);event.setUserData(\""));
        // 13 is the length of the text setUserData(" so the substring starts right after its
        // opening quote and stops before the closing part of the script.
        String userData = script.substring(script.indexOf("setUserData(\"") + 13, script.indexOf("\");cc.director.dispatchEvent(event);"));
        // Quotes in the user data are escaped for the JS string literal, so they are unescaped
        // before parsing.
        return new JSONObject(userData.replace("\\\"", "\""));
    }

    private static String data(JSONObject event) throws JSONException {
        // The data field is Base64, decoded with the same helper AppActivity uses to encode it.
        return AppActivity.eventDataDecode(event.getString("data"));
    }

    @Test
    public void loginProfilesAndLogout() throws Exception {
        AppHost.start();
        AppActivity.login("onLogin");
        assertEquals(0, event(0, "onLogin").getInt("result"));
        assertTrue(AppActivity.isLoggedIn());

        // The canned "me" answer carries a nested picture object.
        GraphRequest.ANSWERS.put("me", "{\"id\":\"7\",\"name\":\"Ann\",\"picture\":{\"data\":{\"url\":\"https://pic.example/7.jpg\"}}}");
        GraphRequest.ANSWERS.put("me/friends", "{\"data\":[{\"id\":\"8\",\"name\":\"Bob\"},{\"id\":\"9\",\"name\":\"Cy\"}]}");
        AppActivity.getMeProfiles("onMe");
        AppActivity.getFriendProfiles("onFriends");
        // Graph answers are delivered through the main looper, so the scripts only appear after
        // idling.
        AppHost.idle();
        JSONObject me = event(1, "onMe");
        assertEquals(0, me.getInt("result"));
        JSONObject profile = new JSONObject(data(me));
        // The nested picture url is flattened into a "head" field and the picture object is
        // dropped.
        assertEquals("https://pic.example/7.jpg", profile.getString("head"));
        assertEquals("Ann", profile.getString("name"));
        assertFalse(profile.has("picture"));
        JSONObject friends = event(2, "onFriends");
        assertEquals(0, friends.getInt("result"));
        assertEquals("Cy", new JSONArray(data(friends)).getJSONObject(1).getString("name"));

        AppActivity.logout();
        assertFalse(AppActivity.isLoggedIn());
        AppActivity.getMeProfiles("onMeAfterLogout");
        AppHost.idle();
        // After logout, a profile request answers 2 instead of running the request.
        assertEquals(2, event(3, "onMeAfterLogout").getInt("result"));
    }

    @Test
    public void failedGraphRequestsAndProfileWithoutPicture() throws Exception {
        AppHost.start();
        AppActivity.login("onLogin");
        // Without a picture object, the profile is passed on as the raw answer text.
        GraphRequest.ANSWERS.put("me", "{\"id\":\"7\",\"name\":\"Ann\"}");
        AppActivity.getMeProfiles("onMe");
        AppActivity.getFriendProfiles("onFriends");
        AppHost.idle();
        JSONObject me = event(1, "onMe");
        assertEquals(0, me.getInt("result"));
        assertEquals("{\"id\":\"7\",\"name\":\"Ann\"}", data(me));
        JSONObject friends = event(2, "onFriends");
        // No answer for friends is registered, so that request fails with 2 and empty data.
        assertEquals(2, friends.getInt("result"));
        assertEquals("", data(friends));
    }

    @Test
    public void inviteAndShareNeedAMessageAndALink() throws Exception {
        AppHost.start();
        // An invite without a message answers 2, and a share without a link answers 2.
        AppActivity.invite("{\"message\":\"Play with me\",\"id\":\"42\"}", "onInvite");
        AppActivity.invite("{\"id\":\"42\"}", "onInviteNoMessage");
        AppActivity.share("{\"link\":\"https://game.example/table/3\",\"quote\":\"Beat me\"}", "onShare");
        AppActivity.share("{\"quote\":\"Beat me\"}", "onShareNoLink");
        AppActivity.share("not json", "onShareBroken");
        assertEquals(0, event(0, "onInvite").getInt("result"));
        assertEquals(2, event(1, "onInviteNoMessage").getInt("result"));
        assertEquals(0, event(2, "onShare").getInt("result"));
        assertEquals(2, event(3, "onShareNoLink").getInt("result"));
        // The share with unparsable JSON dispatches no event at all, so five calls give only four
        // scripts.
        assertEquals(4, AppHost.scripts().size());
    }
}
