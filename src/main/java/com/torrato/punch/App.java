/*
 * Initializes xUtils with this application when the process starts, before any screen or helper
 * calls into it.
 */
package com.torrato.punch;

import android.app.Application;

import org.xutils.x;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
    }
}
