/*
 * Wraps Firebase Dynamic Links for the app's activity. It builds long links carrying social meta
 * tags, shortens a link and offers it through the system share chooser, and reads the link that
 * launched the app. init must run first: it stores the activity, initializes FirebaseApp and loads
 * the meta tags from string resources, which buildDynamicLink then attaches. Asynchronous results
 * go back to JS through activity.callJS, with the payload written as a quoted string literal.
 */
package com.sollatro.app;

import android.content.Intent;
import android.net.Uri;

import com.damu.mtk.hhqb.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import org.json.JSONObject;

    //for [Dynamic Links]
public class FirebaseHelper {
    /**
     * Null until init calls setSocialMetaTags. buildDynamicLink uses whatever value is current.
     */
    private DynamicLink.SocialMetaTagParameters socialMetaTagParameters = null;
    public AppActivity activity = null;
    private static FirebaseHelper instance;
    /**
     * Prefix used by buildDynamicLink; createShortLink uses shareDomainPrefix instead.
     */
    private String domainPrefix = "https://links.example";
    private String shareDomainPrefix ="https://links.example";
    /**
     * While this is empty, sendShareIntent falls back to "Invite Friend".
     */
    private String shareSubject = "";


    //Get FirebaseHelper Instance
    static FirebaseHelper getInstance() {
        if (instance == null) {
            instance = new FirebaseHelper();
        }
        return instance;
    }
    /**
     * Build Firebase Dynamic Link
     * @param deepLink
     * @param minimumVersion
     */
    public Uri buildDynamicLink(Uri deepLink, int minimumVersion) {
        // Builds the long link locally with no network call; minimumVersion is the lowest Android
        // app version code the link asks for.
        DynamicLink dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setDomainUriPrefix(domainPrefix)
                .setSocialMetaTagParameters(socialMetaTagParameters)
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder()
                                .setMinimumVersion(minimumVersion)
                                .build())
                .setLink(deepLink)
                .buildDynamicLink();

        Logger.debug("FirebaseHelper", "getDynamicLink buildDeepLink: " + dynamicLink.getUri());
        return dynamicLink.getUri();
    }

    /**
     * Build Firebase Dynamic Link,and send to the share dialog.
     * @param deepLink
     * @param callbackId
     */
    public void createShortLink(Uri deepLink, String callbackId){
        Logger.debug("FirebaseHelper", "buildShortDeepLink deepLink : " +deepLink.toString());
        // Shortening is an asynchronous task, and the listener is bound to the activity.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLongLink(deepLink)
                .setDomainUriPrefix(shareDomainPrefix)
                .buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT)
                .addOnCompleteListener(this.activity, new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(Task<ShortDynamicLink> task) {
                        if (task.isSuccessful()) {
                            Uri shortLink = task.getResult().getShortLink();
                            Logger.debug("FirebaseHelper", "getDynamicLink createLink success:" + shortLink.toString());
                            // On success the chooser opens first, then JS receives the string "1".
                            // On failure it receives the exception text quoted by
                            // JSONObject.quote.
                            sendShareIntent(shortLink.toString());
                            activity.callJS(callbackId,"\"1\"");
                        } else {
                            Logger.error("FirebaseHelper", "getDynamicLink onComplete-error! Msg:" + task.getException().toString());
                            activity.callJS(callbackId, JSONObject.quote(task.getException().toString()));
                        }
                    }
                });
    }

    /**
     * Hands the deep link the app was opened with to JS, or "" when it was not opened from a link.
     * @param callbackId
     */
    public void getDeepLink(final String callbackId) {
        // Reads the intent the activity holds at call time, so the result depends on which intent
        // is current.
        FirebaseDynamicLinks.getInstance().getDynamicLink(this.activity.getIntent())
                .addOnCompleteListener(this.activity, new OnCompleteListener<PendingDynamicLinkData>() {
                    @Override
                    public void onComplete(Task<PendingDynamicLinkData> task) {
                        String link = "";
                        // A failed task, a null result or a null link all leave link as "", so JS
                        // always gets a callback.
                        if (task.isSuccessful() && task.getResult() != null && task.getResult().getLink() != null) {
                            link = task.getResult().getLink().toString();
                        }
                        Logger.debug("FirebaseHelper", "getDynamicLink deepLink: " + link);
                        // The link is wrapped in double quotes to form a string literal for
                        // callJS.
                        activity.callJS(callbackId, "\"" + link + "\"");
                    }
                });
    }

    /**
     * Send a intent to open a share dialog
     * @param dynamicLinkUri
     */
    private void sendShareIntent(String dynamicLinkUri) {
        // The same subject serves as the intent's subject extra and as the chooser title.
        String subject = !shareSubject.isEmpty()?shareSubject:"Invite Friend";
        //send intent
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Enter the domino game and see who's the best domino player! " + dynamicLinkUri);
        activity.startActivity(Intent.createChooser(shareIntent, subject));
    }

    /**
     * init values of the Meta tags
     * @param title
     * @param desc
     * @param imageUrl
     */
    public void setSocialMetaTags(String title,String desc,String imageUrl){
        // Replaces the tags used by later buildDynamicLink calls; links built earlier keep the
        // tags they were built with.
        socialMetaTagParameters = new DynamicLink.SocialMetaTagParameters.Builder()
                .setDescription(desc)
                .setTitle(title)
                .setImageUrl(Uri.parse(imageUrl))
                .build();
    }

    /**
     * init activity,firebase App and social meta tags
     * @param activity
     */
    public void init(AppActivity activity) {
        this.activity = activity;
        // FirebaseApp is initialized here, before the other methods call
        // FirebaseDynamicLinks.getInstance.
        FirebaseApp.initializeApp(activity);// init App
        //init social tag
        setSocialMetaTags(this.activity.getString(R.string.firebase_social_title),this.activity.getString(R.string.firebase_social_desc),this.activity.getString(R.string.firebase_social_pic));
    }
}
