/*
 * Stand-in for the Cocos2d-x engine's JavaScript bridge (org.cocos2dx.lib). The game's JavaScript
 * is not part of this project, so a script is only logged, as the engine would hand it on.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static int evalString(String value) {
        Log.d("Cocos2dxJavascriptJavaBridge", "evalString: " + value);
        return 0;
    }
}
