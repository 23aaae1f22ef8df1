/*
 * Holds app-wide helpers: one static progress dialog, the server base address, and two
 * AlarmManager schedules that relaunch the app. showProgress and dismissProgress act only on the
 * dialog that showDialog last stored, and do nothing until one exists. The weekly schedule keeps
 * its anchor time in SharedPreferences, so the target survives process restarts.
 */
package com.belradex.zuntex_gpio.Config;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import com.belradex.zuntex_gpio.GpioActivity;
import com.belradex.zuntex_gpio.WeeklyRestartReceiver;

import java.util.Date;

public class Utils {
    /**
     * Each showDialog call replaces this dialog, so dismissProgress closes only the newest one.
     */
    private static ProgressDialog pd;
    // The system property zuntex.api points the app at another server.
    public static final String BASE_URL = System.getProperty("zuntex.api", "https://rfid.gate.example/index.php/Api/");

    /**
     * Builds and stores the dialog but does not show it; callers show it through the returned
     * object or through showProgress.
     */
    public static ProgressDialog showDialog(Context context, String message) {
        pd = new ProgressDialog(context);
        pd.setMessage(message);
        pd.setCancelable(true);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        return pd;
    }

    public static void dismissProgress() {
        if (pd != null) {
            pd.dismiss();
        }
    }

    public static void showProgress() {
        if (pd != null) {
            pd.show();
        }
    }

    /**
     * Relaunches the launcher activity through a repeating ELAPSED_REALTIME alarm, first 60 000 ms
     * after the call and then every 60 000 ms. This alarm type does not wake a sleeping device.
     * The clear-task and new-task flags start each launch in a fresh task, and FLAG_CANCEL_CURRENT
     * with request code 0 replaces any earlier pending intent of this kind.
     */
    public static void scheduleHourlyRestart(Context context) {
        GpioActivity g = new GpioActivity();
        g.fin();

        // Restart app after 60 seconds
        int delay = 60 * 1000;

        Intent intent = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName()); // Start Parent Activity
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Create pending intent
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Schedule restart
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + delay,
                delay,
                pendingIntent
        );
    }

    public static void scheduleWeeklyRestart(Context context) {
        // One week in milliseconds
        Log.d("WeeklyScheduleTASK", "Task executed for Weekly Reboot");
        // 7 × 24 × 60 × 60 × 1000 = 604 800 000 ms.
        long ONE_WEEK_MILLIS = 7L * 24 * 60 * 60 * 1000;

        SharedPreferences prefs = context.getSharedPreferences("ZuntexAppPrefs", Context.MODE_PRIVATE);
        long lastRestart = prefs.getLong("last_restart_time", 0L);
        long now = System.currentTimeMillis();
        Log.d("WeeklyScheduleTASK", "lastRestart: " + new Date(lastRestart));
        // If first-run, set lastRestart = now so we don't attempt immediate reboot
        if (lastRestart == 0L) {
            prefs.edit().putLong("last_restart_time", now).commit();
            lastRestart = now;
        }

        // target next restart time (week after last_restart)
        long nextRestart = lastRestart + ONE_WEEK_MILLIS;
        // Apart from the first run, this method never writes last_restart_time, so repeated calls
        // aim at the same target.
        Log.d("WeeklyScheduleTASK", "Next Restart scheduled at: " + new Date(nextRestart));

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // No mutable flag
        Intent intent = new Intent(context, WeeklyRestartReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                777,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // RTC_WAKEUP uses wall-clock time and wakes the device. If the target is already past, for
        // example when lastRestart is eight days old, the alarm fires right away. Because request
        // code 777 and the same intent give the same PendingIntent, each call replaces the earlier
        // alarm rather than adding a second one.
        alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                nextRestart,
                pendingIntent
        );
    }
}
