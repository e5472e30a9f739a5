/*
 * Stand-in for the Facebook SDK, a sign-in and social service that is not reachable here. Its
 * dialogs and login answer their callbacks at once, so no result is ever left pending here.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
