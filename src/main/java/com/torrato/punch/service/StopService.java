/*
 * Stops MusicService, whose onDestroy releases its player, then stops itself at once, so starting
 * this service just ends the looping sound.
 */
package com.torrato.punch.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class StopService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopService(new Intent(this, MusicService.class));
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
