/*
 * Small replacement for Firebase Dynamic Links, which is not served: a short link made by
 * DynamicLink.Builder.buildShortDynamicLink.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {
    Uri getShortLink();

    /** The kind of code asked for; the replacement makes the same code for each. */
    final class Suffix {
        public static final int SHORT = 2;

        private Suffix() {
        }
    }
}
