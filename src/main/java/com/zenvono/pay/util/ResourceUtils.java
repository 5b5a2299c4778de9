/*
 * Every lookup goes through getIdentifier with a resource type and the context's package name, so
 * it finds resources merged into the host app at build time. getIdentifier gives 0 for a name it
 * cannot find, and the get...Id methods pass that 0 on to the caller. With a 0 id, getString,
 * getColor and inflateLayout throw Resources.NotFoundException, and findViewById finds nothing.
 */
package com.zenvono.pay.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Looks up the SDK's resources by name in the host app's package, so the SDK needs no R class.
 */
public class ResourceUtils {

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getArrayId(Context context, String name) {
        return getIdentifier(context, name, "array");
    }

    public static int getBoolId(Context context, String name) {
        return getIdentifier(context, name, "bool");
    }

    /** The text of the string resource {@code name}. */
    public static String getString(Context context, String name) {
        return context.getString(getStringId(context, name));
    }

    /** The colour value of the colour resource {@code name}. */
    public static int getColor(Context context, String name) {
        return context.getResources().getColor(getIdentifier(context, name, "color"));
    }

    /** Inflates the layout {@code name} without a parent. */
    public static View inflateLayout(Context context, String name) {
        // With no parent, the layout's root layout_ attributes are not applied; the caller sets
        // layout params when adding the view.
        return LayoutInflater.from(context).inflate(getLayoutId(context, name), null);
    }

    /** Finds the view with the id named {@code name} under {@code root}. */
    public static View findViewById(Context context, View root, String name) {
        return root.findViewById(getViewId(context, name));
    }
}
