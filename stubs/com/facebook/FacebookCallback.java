/*
 * Stand-in for the Facebook SDK, a sign-in and social service that is not reachable here: the
 * callback of a login or dialog.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
