/*
 * Finds Android resource ids at runtime by type and name in the application's own package through
 * Resources.getIdentifier, with one wrapper per resource type that supplies the type string.
 */
package app.core;

import android.content.Context;

public class ResourceUtils {
    public static int getId(Context context, String name) {
        return getResourceId(context, "id", name);
    }

    /**
     * Throws NullPointerException for a null context or a null or blank type or name.
     * getIdentifier returns 0 when nothing matches, and that 0 is passed back to callers
     * unchanged.
     */
    private static int getResourceId(Context context, String type, String name) {
        if (context == null) {
            throw new NullPointerException("the context is null");
        }
        if ((type == null) || (type.trim().length() == 0)) {
            throw new NullPointerException("the type is null or empty");
        }
        if ((name == null) || (name.trim().length() == 0)) {
            throw new NullPointerException("the attrNme is null or empty");
        }
        return context.getResources().getIdentifier(name, type, context.getApplicationContext().getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return getResourceId(context, "string", name);
    }

    public static int getLayoutId(Context context, String name) {
        return getResourceId(context, "layout", name);
    }

    public static int getStyleId(Context context, String name) {
        return getResourceId(context, "style", name);
    }

    public static int getAnimId(Context context, String name) {
        return getResourceId(context, "anim", name);
    }

    public static int getDrawableId(Context context, String name) {
        return getResourceId(context, "drawable", name);
    }

    public static int getMipmapId(Context context, String name) {
        return getResourceId(context, "mipmap", name);
    }

    public static int getColorId(Context context, String name) {
        return getResourceId(context, "color", name);
    }

    /**
     * An unknown name yields id 0, and getString then throws Resources.NotFoundException.
     */
    public static String getString(Context context, String name) {
        return context.getResources().getString(getStringId(context, name));
    }
}
