/*
 * Stand-in for the Facebook SDK, a sign-in and social service that is not reachable here: the
 * error handed to a callback.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
