package com.galratro.core.operations_tool_box;

import android.content.Context;

/**
 * Looks the toolbox's resources up by name ("layout", "id", "drawable"...).
 */
public class FileUtil {

    public static int getResIdFromFileName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
