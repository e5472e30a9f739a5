/*
 * Stand-in for the Facebook SDK, a sign-in and social service that is not reachable here: the
 * result type of a share.
 */
package com.facebook.share;

public interface Sharer {
    final class Result {
        public Result() {
        }
    }
}
