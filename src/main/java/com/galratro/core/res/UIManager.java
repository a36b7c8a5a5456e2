/*
 * Typed wrappers over FileUtil's lookup by name. Each returns the identifier of the named resource
 * of one type (layout, id, drawable, color, string or style) in the context's package. The result
 * is 0 when no such resource exists, because getIdentifier returns 0 then.
 */
package com.galratro.core.res;

import android.content.Context;

import com.galratro.core.operations_tool_box.FileUtil;

/**
 * Looks the SDK's resources up by name, in the package of the app that holds them.
 */
public class UIManager {

    public static int getLayout(Context context, String name) {
        return FileUtil.getResIdFromFileName(context, "layout", name);
    }

    public static int getID(Context context, String name) {
        return FileUtil.getResIdFromFileName(context, "id", name);
    }

    public static int getDrawable(Context context, String name) {
        return FileUtil.getResIdFromFileName(context, "drawable", name);
    }

    public static int getColor(Context context, String name) {
        return FileUtil.getResIdFromFileName(context, "color", name);
    }

    public static int getString(Context context, String name) {
        return FileUtil.getResIdFromFileName(context, "string", name);
    }

    public static int getStyle(Context context, String name) {
        return FileUtil.getResIdFromFileName(context, "style", name);
    }
}
