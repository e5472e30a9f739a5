/*
 * Stand-in for the Facebook SDK, a sign-in and social service that is not reachable here: the
 * access token that LoginManager makes at sign-in, with the asked permissions and an expiry.
 */
package com.facebook;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static AccessToken currentAccessToken = null;
    private final Set<String> permissions;
    private final Date expires;

    public AccessToken(Collection<String> permissions, Date expires) {
        this.permissions = new HashSet<>(permissions);
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
