package com.hc.ultils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved state: the time of the last fix, whether a fix ran and whether the user rated.
 */
public class SaveShare {

    private static SharedPreferences getShare(Context context) {
        return context.getSharedPreferences("SaveShare", Context.MODE_PRIVATE);
    }

    public static long getTimeCheck(Context context) {
        return getShare(context).getLong("timeCheck", 0);
    }

    public static void addTimeCheck(Context context, long time) {
        getShare(context).edit().putLong("timeCheck", time).commit();
    }

    public static void addFix(Context context, boolean fix) {
        getShare(context).edit().putBoolean("fix", fix).commit();
    }

    public static boolean getRateApp(Context context) {
        return getShare(context).getBoolean("rateApp", false);
    }

    public static void addRateApp(Context context, boolean rate) {
        getShare(context).edit().putBoolean("rateApp", rate).commit();
    }
}
