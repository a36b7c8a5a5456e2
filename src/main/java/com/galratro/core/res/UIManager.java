package com.galratro.core.res;

import android.content.Context;

/**
 * Looks the SDK's resources up by name, in the package of the app that holds them.
 */
public class UIManager {

    public static int getLayout(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getID(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getDrawable(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getColor(Context context, String name) {
        return getId(context, name, "color");
    }

    public static int getString(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getStyle(Context context, String name) {
        return getId(context, name, "style");
    }

    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
