package com.belradex.zuntex_gpio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.belradex.zuntex_gpio.Config.Utils;

import java.util.Date;

/**
 * Restarts the device at most once per 7 days, measured from the last restart time stored in
 * preferences.
 */
public class WeeklyRestartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences prefs = context.getSharedPreferences(
                "ZuntexAppPrefs", Context.MODE_PRIVATE);

        // Defaults to 0 when nothing is stored, so the first broadcast always passes the 7-day
        // check.
        long last = prefs.getLong("last_restart_time", 0);
        long now = System.currentTimeMillis();
        Log.d("RESTART_TEST", "Restart scheduled at: " + new Date(last));

        // 7 days = 604800000 ms
        if (now - last >= 604800000L) {

            // Save new restart time
            prefs.edit().putLong("last_restart_time", now).commit();


            // Restart device
            Intent restartIntent = new Intent("android.intent.action.INSTALL_PKG");
            restartIntent.setPackage("com.android.usettings");
            restartIntent.putExtra("state", 4);
            context.startService(restartIntent);

            // Schedule the next restart
            Utils.scheduleWeeklyRestart(context);
        }
    }
}
