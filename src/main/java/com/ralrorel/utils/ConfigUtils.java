package com.ralrorel.utils;

import android.content.Context;

import com.ralrorel.acronistrueimage.AppContextHolder;

/**
 * Build configuration: each setting is a boolean resource of that name; an absent one is off.
 */
public class ConfigUtils {
    public static boolean isEnabledSetting(String name) {
        Context context = AppContextHolder.getAppContext();
        int id = context.getResources().getIdentifier(name, "bool", context.getPackageName());
        return id != 0 && context.getResources().getBoolean(id);
    }

    public static boolean isCustomBuild() {
        return isEnabledSetting("custom_build");
    }
}
