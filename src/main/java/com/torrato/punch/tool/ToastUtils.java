/*
 * Singleton that keeps the first Context it receives and shows short toast messages with it.
 */
package com.torrato.punch.tool;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    private static ToastUtils mToastUtils;
    private static Context context;

    private ToastUtils() {
    }

    /**
     * Later calls ignore ctx and return the existing instance.
     */
    public static ToastUtils getInstance(Context ctx) {
        if (mToastUtils == null) {
            context = ctx;
            mToastUtils = new ToastUtils();
        }
        return mToastUtils;
    }

    public void showText(String str) {
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();

    }
}
