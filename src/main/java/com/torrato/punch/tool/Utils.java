/*
 * Answers three small questions: isPhone accepts only a non-null string of exactly eleven digits
 * starting with 1, and the other two return the screen width or height in pixels.
 */
package com.torrato.punch.tool;

import android.content.Context;

public class Utils {

    public static boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
