/*
 * Starts the app under Robolectric, its host here, and does the host's part only: launches
 * MainActivity, grants the storage permission as the user would, opens the activity that the
 * app starts, gives the device external storage, an ANDROID_ID and this machine's memory figures,
 * keeps the main looper going for start.seconds and
 * prints what the gate screen shows as it changes. Run by README's start command, not by the tests.
 */
package com.belradex.zuntex_gpio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * run is the only test, and it checks nothing on the screen: it fails only when MainActivity
 * starts no GpioActivity, and otherwise returns once start.seconds of wall time have passed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGate {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A fresh random 64-bit ANDROID_ID is set on each run, as up to 16 hex digits, because
        // Long.toHexString drops leading zeros.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                Long.toHexString(new SecureRandom().nextLong()));
        ShadowEnvironment.addExternalDir("sdcard");
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        Runtime runtime = Runtime.getRuntime();
        memory.totalMem = runtime.maxMemory();
        // The available figure is the maximum heap minus the heap in use (totalMemory minus
        // freeMemory). For example, a 4096 MB maximum with 512 MB allocated and 200 MB free gives
        // 3784 MB available.
        memory.availMem = runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

        // setup() takes MainActivity through create, start and resume. That is where it makes the
        // permission request read back on the next line.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        // The shadow application is granted the permissions first, so later permission checks
        // agree with the granted result. 124 is the request code MainActivity uses.
        main.onRequestPermissionsResult(124, asked, new int[]{PackageManager.PERMISSION_GRANTED});

        // Eleven steps, with ms going from 0 to 1000 in steps of 100, advance the main looper by
        // 1.1 s. That is past the one-second delay after which MainActivity starts GpioActivity.
        for (int ms = 0; ms <= 1000; ms += 100) {
            step();
        }
        Intent next;
        // Started intents with no component, or aimed at another class such as a system settings
        // screen, are skipped. An empty queue ends the run with the AssertionError.
        do {
            next = shadowOf(main).getNextStartedActivity();
            if (next == null) {
                throw new AssertionError("MainActivity opened no GpioActivity");
            }
        } while (next.getComponent() == null || !GpioActivity.class.getName().equals(next.getComponent().getClassName()));
        // GpioActivity is built from the intent MainActivity started, so it gets whatever extras
        // that intent carries.
        Activity gate = Robolectric.buildActivity(GpioActivity.class, next).setup().get();

        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(Long.getLong("start.seconds", 60));
        Map<String, String> shown = new LinkedHashMap<>();
        while (System.currentTimeMillis() < end) {
            step();
            for (Map.Entry<String, String> line : screen(gate).entrySet()) {
                // Map.put returns the previous value, which is null the first time, so each line
                // prints once at start and again only when its text changes.
                if (!line.getValue().equals(shown.put(line.getKey(), line.getValue()))) {
                    System.out.println(line.getKey() + ": " + line.getValue());
                }
            }
        }
    }

    /**
     * Toast count already reported by step.
     */
    private int toasts;

    private void step() throws InterruptedException {
        // The real sleep lets the app's background threads run, and the looper is then moved on by
        // the same 100 ms so posted work and delays keep pace with wall time.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        // Only the latest toast text is printed, so when several toasts appear within one step,
        // only the last of them is reported.
        if (ShadowToast.shownToastCount() != toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static Map<String, String> screen(Activity gate) {
        Map<String, String> lines = new LinkedHashMap<>();
        lines.put("site list", items(gate.findViewById(R.id.site_spinner)));
        lines.put("sector list", items(gate.findViewById(R.id.sector_spinner)));
        String[] names = {"site", "sector", "gate A", "gate A input", "gate B", "gate B input",
                "EPCs", "direction", "time", "reading button", "memory"};
        // names and ids are paired by index and must stay the same length and order. The
        // LinkedHashMap keeps that order in the printout.
        int[] ids = {R.id.sitetv, R.id.sectortv, R.id.text_a, R.id.text_ax, R.id.text_b, R.id.text_bx,
                R.id.epctv, R.id.directiontv, R.id.datetimetv, R.id.readingbtn, R.id.memoryDetails};
        for (int i = 0; i < ids.length; i++) {
            // Newlines are replaced so that multi-line views, such as the memory line, print on
            // one line.
            lines.put(names[i], ((TextView) gate.findViewById(ids[i])).getText().toString().replace('\n', ' '));
        }
        return lines;
    }

    private static String items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        // A spinner with no adapter gives an empty list, printed as "[]".
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            items.add(String.valueOf(spinner.getAdapter().getItem(i)));
        }
        return items.toString();
    }
}
