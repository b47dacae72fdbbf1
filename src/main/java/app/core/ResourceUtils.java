package app.core;

import android.content.Context;

public class ResourceUtils {
    public static int getId(Context context, String id) {
        return getResourceId(context, "id", id);
    }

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

    public static int getStringId(Context context, String stringId) {
        return getResourceId(context, "string", stringId);
    }

    public static int getLayoutId(Context context, String layoutId) {
        return getResourceId(context, "layout", layoutId);
    }

    public static int getStyleId(Context context, String styleId) {
        return getResourceId(context, "style", styleId);
    }

    public static int getAnimId(Context context, String animId) {
        return getResourceId(context, "anim", animId);
    }

    public static int getDrawableId(Context context, String drawableId) {
        return getResourceId(context, "drawable", drawableId);
    }

    public static int getMipmapId(Context context, String mipmapId) {
        return getResourceId(context, "mipmap", mipmapId);
    }

    public static int getColorId(Context context, String colorId) {
        return getResourceId(context, "color", colorId);
    }

    public static String getString(Context context, String name) {
        return context.getResources().getString(getStringId(context, name));
    }
}
