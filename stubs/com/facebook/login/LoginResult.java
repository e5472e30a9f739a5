/*
 * Stand-in for the Facebook SDK, a sign-in and social service that is not reachable here: the
 * result of a sign-in. The token it made is the current AccessToken.
 */
package com.facebook.login;

public class LoginResult {
    LoginResult() {
    }
}
