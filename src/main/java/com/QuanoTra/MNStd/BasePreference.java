/*
 * An abstract picker on PluginSelector that makes itself the selector's source and sends
 * createResult to buildItem, so subclasses only have to build items. The static fields hold one
 * shared instance and the skin values last applied, for every user of the class.
 */
package com.QuanoTra.MNStd;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;

import java.io.File;

/**
 * A picker whose items come from buildItem, and the skin it last applied: the key drawables, the
 * background colour, the key text colour and the background picture's path.
 */
public abstract class BasePreference extends PluginSelector implements ServiceCallbacks {
    public static BasePreference instance;
    public static StateListDrawable[] keyDrawables;
    public static int backgroundColor;
    public static int keyTextColor;
    public static String backgroundPath;

    public BasePreference(Context context, String storageName, String key) {
        super(context, storageName, key);
        source = this;
    }

    public abstract Selection buildItem(Context context, int type);

    @Override
    public Selection createResult(Context context, int resultCode) {
        return buildItem(context, resultCode);
    }

    /**
     * Returns false for a null path as well as for a path with no file behind it.
     */
    public static boolean resourceExists(String path) {
        return path != null && new File(path).exists();
    }
}
