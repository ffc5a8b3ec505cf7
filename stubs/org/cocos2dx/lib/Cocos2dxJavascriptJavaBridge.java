/*
 * Stand-in for the game engine's script bridge (the engine is not rebuilt here): it logs each
 * script it is handed and keeps them in order, so a run can read what the game would have run.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    private static final List<String> scripts = new ArrayList<String>();

    public static synchronized void evalString(String script) {
        Log.i("Cocos2dxJsBridge", script);
        System.out.println("script: " + script);
        scripts.add(script);
    }

    public static synchronized List<String> getScripts() {
        return new ArrayList<String>(scripts);
    }
}
