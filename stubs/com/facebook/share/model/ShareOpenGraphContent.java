/*
 * Stand-in for the Facebook SDK, a sign-in and social service that is not reachable here: the
 * content kind whose dialog support FacebookHelper asks about.
 */
package com.facebook.share.model;

public final class ShareOpenGraphContent {
    private ShareOpenGraphContent() {
    }
}
