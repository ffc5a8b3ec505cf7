/*
 * The game's launcher activity. It keeps itself in the static app, the Context that Tools plays
 * sound through, starts the SDK in landscape, and hands scripts to the game engine through evalString.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class AppActivity extends Activity {
    public static Context app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = this;
        BDGameSDKSetting setting = new BDGameSDKSetting();
        setting.setOrientation(BDGameSDKSetting.Orientation.LANDSCAPE);
        BDGameSDK.init(this, setting);
    }

    /**
     * Hands a script such as "huifuMusic();" to the engine's script bridge.
     */
    public static void evalString(String script) {
        Cocos2dxJavascriptJavaBridge.evalString(script);
    }
}
