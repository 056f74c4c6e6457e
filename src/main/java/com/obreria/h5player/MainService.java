/*
 * Background service whose start intents carry the run level, which it hands to ServiceLevels. App
 * starts it for levels above 0 and stops it for level 0. On creation it writes the build's server
 * into the config table, and on destruction it sets the service level to 0 and asks LogWriter to
 * flush all logs.
 */
package com.obreria.h5player;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.obreria.h5player.sqlite.DatabaseManager;
import com.obreria.h5player.sqlite.service.ConfigService;

import level.ServiceLevels;
import app.player.LogWriter;

public class MainService extends Service {

    @Override
    public final IBinder onBind(Intent intent) {
        Log.i("MainService", "onBind");
        // Binding is not offered, so bind requests get no interface.
        return null;
    }

    @Override
    public final void onCreate() {
        Log.i("MainService", "onCreate");
        super.onCreate();

        // 在应用开启时更新server
        ConfigService service = DatabaseManager.instance().getService(ConfigService.class);
        // The "server" config entry is overwritten with the build's server each time the service
        // is created, except in "dev" builds, which keep the stored value.
        if (!getResources().getString(StringResources.gradleType).equals("dev"))
            service.updateByName("server", getResources().getString(StringResources.gradleServer));
    }

    @Override
    public final void onDestroy() {
        Log.i("MainService", "onDestroy");

        // The exit level is set before the log flush is requested.
        ServiceLevels.getInstance().setLevel(0);

        LogWriter.getInstance().flushAllAsync();

        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("MainService", "onStartCommand");


        // The system passes a null intent when it restarts the service after its process was
        // killed, and no level is applied then.
        if (intent == null) {
            return Service.START_STICKY;
        }

        try {
            // A missing extra gives level 0.
            int level = intent.getIntExtra("level", 0);
            Log.i("MainService", "level: " + level);
            ServiceLevels.getInstance().setLevel(level);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, Service.START_NOT_STICKY, startId);
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        Log.i("MainService", "onUnbind");
        return super.onUnbind(intent);
    }
}
