/*
 * Resolves SDK resources by name through Resources.getIdentifier, with one helper per resource
 * type; a name that is not found gives 0.
 */
package com.baidu.platformsdk.res;

import android.content.Context;

/**
 * Looks the SDK's resources up by name in the app's package.
 */
public class ResourceIds {
    private static int get(Context context, String name, String type) {
        // Searching the host app's package means the SDK's resources must ship inside that app.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return get(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return get(context, name, "drawable");
    }
}
