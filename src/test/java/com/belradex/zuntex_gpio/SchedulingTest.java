/*
 * Tests the alarms that opening the gate screen sets. They are a relaunch of MainActivity every 60
 * s on elapsed realtime, a broadcast to WeeklyRestartReceiver one week after last_restart_time in
 * ZuntexAppPrefs, and a relaunch at the next 07:00 wall-clock time. alarm() searches the shadow
 * alarm list by alarm type and by the target component's class name, and returns null when nothing
 * matches. The weekly receiver test sets last_restart_time on each side of the one-week limit and
 * checks that only the second broadcast starts the restart service.
 */
package com.belradex.zuntex_gpio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SchedulingTest extends GateHarness {
    /**
     * One week in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000.
     */
    private static final long WEEK = 7L * 24 * 60 * 60 * 1000;

    private AlarmManager alarms() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    private ScheduledAlarm alarm(int type, Class<?> target) {
        for (ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (alarm.type == type && intent.getComponent().getClassName().equals(target.getName())) {
                return alarm;
            }
        }
        return null;
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("ZuntexAppPrefs", Context.MODE_PRIVATE);
    }

    /** The 07:00 relaunch alarm is set for the next 07:00, and only that one stays set. */
    private void assertNextSevenOClock() {
        ScheduledAlarm daily = alarm(AlarmManager.RTC_WAKEUP, MainActivity.class);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(daily.triggerAtTime);
        assertEquals("07:00:00", String.format("%02d:%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), at.get(Calendar.SECOND)));
        long ahead = daily.triggerAtTime - System.currentTimeMillis();
        // The trigger must fall within the next day. At 03:30 the next 07:00 is 3.5 h ahead, and
        // at 10:30 it is tomorrow's, 20.5 h ahead.
        assertTrue(String.valueOf(ahead), ahead > 0 && ahead <= 24 * 60 * 60 * 1000);
        // Cancelling takes this alarm out of the shadow list, so a later check finds the alarm set
        // on resume and not this older one.
        alarms().cancel(daily.operation);
    }

    @Test
    public void gateScreenSetsTheRelaunchDailyAndWeeklyAlarms() {
        long elapsed = SystemClock.elapsedRealtime();
        long before = System.currentTimeMillis();
        open();

        ScheduledAlarm relaunch = alarm(AlarmManager.ELAPSED_REALTIME, MainActivity.class);
        assertEquals(60000, relaunch.interval);
        // The first trigger is 60 s after the elapsed time read before open(), with 10 s allowed
        // for open() itself.
        assertTrue(relaunch.triggerAtTime >= elapsed + 60000 && relaunch.triggerAtTime < elapsed + 70000);
        assertTrue(shadowOf(relaunch.operation).isActivityIntent());

        long last = prefs().getLong("last_restart_time", 0);
        // Opening the screen stamps last_restart_time with the current time, and the weekly alarm
        // fires exactly one week after that stamp.
        assertTrue(last >= before && last <= System.currentTimeMillis());
        ScheduledAlarm weekly = alarm(AlarmManager.RTC_WAKEUP, WeeklyRestartReceiver.class);
        assertEquals(last + WEEK, weekly.triggerAtTime);
        assertTrue(shadowOf(weekly.operation).isBroadcastIntent());

        assertNextSevenOClock();
    }

    @Test
    public void dailyRestartPicksTodayBeforeSevenAndTomorrowAfter() {
        // At 03:30 the pick must be today's 07:00. After moving the clock to 10:30 and pausing and
        // resuming, it must be tomorrow's.
        localTime(3, 30);
        open();
        assertNextSevenOClock();
        localTime(10, 30);
        controller.pause().resume();
        assertNextSevenOClock();
    }

    @Test
    public void weeklyReceiverRestartsTheDeviceOnlyAWeekAfterTheLastRestart() {
        long now = System.currentTimeMillis();
        // This stamp is one minute short of a week, so the receiver must start no service and
        // leave the stamp unchanged.
        prefs().edit().putLong("last_restart_time", now - WEEK + 60000).commit();
        app.sendBroadcast(new Intent(app, WeeklyRestartReceiver.class));
        idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(now - WEEK + 60000, prefs().getLong("last_restart_time", 0));

        // At exactly one week the receiver starts the restart service with the intent checked
        // below. It also stamps the current time and sets the next weekly alarm one week after
        // that stamp.
        prefs().edit().putLong("last_restart_time", now - WEEK).commit();
        app.sendBroadcast(new Intent(app, WeeklyRestartReceiver.class));
        idle();
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("android.intent.action.INSTALL_PKG", restart.getAction());
        assertEquals("com.android.usettings", restart.getPackage());
        assertEquals(4, restart.getIntExtra("state", 0));
        long stamped = prefs().getLong("last_restart_time", 0);
        assertTrue(stamped >= now);
        assertEquals(stamped + WEEK, alarm(AlarmManager.RTC_WAKEUP, WeeklyRestartReceiver.class).triggerAtTime);
    }
}
