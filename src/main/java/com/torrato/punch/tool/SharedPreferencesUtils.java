/*
 * Typed getters and setters over one private preferences file holding the logged-in user's
 * profile, with each pair sharing a fixed key. Unset strings read back as null and unset ints as
 * 0, so a stored 0 cannot be told apart from a missing value. Writes use apply, which updates the
 * in-memory values at once and saves to disk in the background.
 */
package com.torrato.punch.tool;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
    private static final String FILE_NAME = "punch_worker";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key) {
        return sp(context).getString(key, null);
    }

    private static void putString(Context context, String key, String value) {
        // apply returns before the disk write finishes, but a read right after it already sees the
        // new value. Passing null removes the key, so a later get returns null again.
        sp(context).edit().putString(key, value).apply();
    }

    private static int getInt(Context context, String key) {
        return sp(context).getInt(key, 0);
    }

    private static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    /**
     * The id is kept as a string: LoginActivity stores the numeric id through String.valueOf, and
     * ResetNameActivity appends it to a URL.
     */
    public static String getId(Context context) {
        return getString(context, "id");
    }

    public static void setId(Context context, String id) {
        putString(context, "id", id);
    }

    public static String getname(Context context) {
        return getString(context, "name");
    }

    public static void setname(Context context, String name) {
        putString(context, "name", name);
    }

    /**
     * This pair uses the key photoUrl; renaming the key would hide values already saved under it.
     */
    public static String getphtotourl(Context context) {
        return getString(context, "photoUrl");
    }

    public static void setphtotourl(Context context, String url) {
        putString(context, "photoUrl", url);
    }

    public static int getSex(Context context) {
        return getInt(context, "sex");
    }

    public static void setSex(Context context, int sex) {
        putInt(context, "sex", sex);
    }

    public static String getPhone(Context context) {
        return getString(context, "phone");
    }

    public static void setPhone(Context context, String phone) {
        putString(context, "phone", phone);
    }

    public static String getcity(Context context) {
        return getString(context, "city");
    }

    public static void setcity(Context context, String city) {
        putString(context, "city", city);
    }

    public static String getLat(Context context) {
        return getString(context, "lat");
    }

    public static void setLat(Context context, String lat) {
        putString(context, "lat", lat);
    }

    public static String getLng(Context context) {
        return getString(context, "lng");
    }

    public static void setLng(Context context, String lng) {
        putString(context, "lng", lng);
    }

    public static int getStatus(Context context) {
        return getInt(context, "status");
    }

    public static void setStatus(Context context, int status) {
        putInt(context, "status", status);
    }

    public static int getAuthStatus(Context context) {
        return getInt(context, "authStatus");
    }

    public static void setAuthStatus(Context context, int authStatus) {
        putInt(context, "authStatus", authStatus);
    }
}
