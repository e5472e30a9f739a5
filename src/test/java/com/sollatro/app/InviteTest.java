/*
 * Robolectric tests for invite links. InviteSetSocialConfig stores the social title, description
 * and image that buildDynamicLink puts into the long link as st, sd and si, alongside link and
 * amv. InviteShowActivity shortens the link, opens a share chooser and reports through a JS
 * callback on the main looper. InviteGetUrlData hands JS the deep link the app was opened with.
 */
package com.sollatro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    @Test
    public void inviteLinkIsShortenedSharedAndReported() {
        AppActivity activity = AppHost.start();
        AppActivity.InviteSetSocialConfig("Join me", "Best table in town", "https://links.example/pic.png");
        // Builds the long link directly: the deep link goes into link, and the number passed in
        // becomes amv, here 0.
        Uri longLink = FirebaseHelper.getInstance().buildDynamicLink(Uri.parse("https://game.example/invite?from=7"), 0);
        assertEquals("https://game.example/invite?from=7", longLink.getQueryParameter("link"));
        assertEquals("0", longLink.getQueryParameter("amv"));
        assertEquals("Join me", longLink.getQueryParameter("st"));
        assertEquals("Best table in town", longLink.getQueryParameter("sd"));
        assertEquals("https://links.example/pic.png", longLink.getQueryParameter("si"));

        // Shortening finishes on the main looper, so the chooser and the "1" answer only appear
        // after idle.
        AppActivity.InviteShowActivity("https://game.example/invite?from=7", "onInvite");
        AppHost.idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is fixed wording followed by a short link made of digits and lower-case
        // letters.
        assertTrue(text, text.matches("Enter the domino game .* https://links\\.example/[0-9a-z]+"));
        assertEquals(List.of("jsb[\"__REGFUN__\"][\"onInvite\"].apply(null,[\"1\"]);"), AppHost.scripts());
    }

    @Test
    public void inviteWithoutDeepLinkReportsTheError() {
        AppActivity activity = AppHost.start();
        // An empty deep link opens no chooser and answers with the exception text, which starts
        // with the IllegalArgumentException class name.
        AppActivity.InviteShowActivity("", "onInvite");
        AppHost.idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        String script = AppHost.scripts().get(0);
        assertTrue(script, script.startsWith("jsb[\"__REGFUN__\"][\"onInvite\"].apply(null,[\"java.lang.IllegalArgumentException"));
    }

    @Test
    public void deepLinkTheAppWasOpenedWithReachesJs() {
        Uri longLink = Uri.parse("https://links.example/?link=" + Uri.encode("https://game.example/room/12") + "&amv=0");
        // Launches with a VIEW intent whose long link wraps the deep link in its link parameter.
        AppHost.launch(new Intent(Intent.ACTION_VIEW, longLink, RuntimeEnvironment.getApplication(), AppActivity.class));
        AppActivity.InviteGetUrlData("onUrlData");
        // A second start without a link replaces the stored one, so the next query answers an
        // empty string.
        AppHost.start();
        AppActivity.InviteGetUrlData("onUrlData");
        // Both answers arrive after idle, in call order: first the deep link, then "".
        AppHost.idle();
        assertEquals(List.of("jsb[\"__REGFUN__\"][\"onUrlData\"].apply(null,[\"https://game.example/room/12\"]);",
                "jsb[\"__REGFUN__\"][\"onUrlData\"].apply(null,[\"\"]);"), AppHost.scripts());
    }
}
