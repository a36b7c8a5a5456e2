package com.galratro.core.operations_tool_box;

import android.content.Context;

/**
 * Looks a resource of the app up by type ("layout", "id", "drawable"...) and name.
 */
public class FileUtil {

    public static int getResIdFromFileName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
