/*
 * This base class is shared by the gate screen tests. Before each test it gives the device
 * external storage, a fixed ANDROID_ID, both gate inputs at the inactive level 1, and an empty tag
 * field. After each test it ends the screen's loops, destroys the activity, stops the API stub and
 * restores the time zone. Tests move the RFIDWithUHFA8 and RFIDWithUHFA4 singletons and then poll
 * the screen with waitFor. waitFor runs the main looper between checks because GpioActivity's
 * background work posts its screen updates there. The stub is given the store file, which stored
 * reads back.
 */
package com.belradex.zuntex_gpio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.rscja.deviceapi.RFIDWithUHFA4;
import com.rscja.deviceapi.RFIDWithUHFA8;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.sun.net.httpserver.HttpServer;

import gateapi.GateApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Opens the gate screen with the reader and API stand-ins, and waits on what it shows. */
abstract class GateHarness {
    /**
     * api.port must be set as a system property. Otherwise Integer.getInteger returns null, and
     * unboxing it fails when the class is initialized.
     */
    static final int PORT = Integer.getInteger("api.port");
    /**
     * Saved as the ANDROID_ID and expected back as deviceno in the stored reads.
     */
    static final String DEVICE = "a1b2c3d4e5f60718";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    final Context app = RuntimeEnvironment.getApplication();
    /**
     * The zone is captured when JUnit creates the instance, which happens once per test, so close
     * can undo localTime.
     */
    private final TimeZone zone = TimeZone.getDefault();
    final RFIDWithUHFA8 reader = RFIDWithUHFA8.getInstance();
    RFIDWithUHFA4 inputs;
    HttpServer api;
    Path store;
    ActivityController<GpioActivity> controller;
    GpioActivity gate;

    @Before
    public void device() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        inputs = RFIDWithUHFA4.getInstance();
        inputs.setInput(0, 1);
        inputs.setInput(1, 1);
        // Called with no tags, this empties the field, clearing whatever the shared reader
        // singleton kept from an earlier test.
        reader.setTagsInField();
        store = tmp.getRoot().toPath().resolve("reads.jsonl");
    }

    @After
    public void close() throws Exception {
        // The polling and loop flags are cleared before the lifecycle is taken down, so the
        // screen's threads have already been told to end when destroy runs.
        if (gate != null) {
            stopPolling();
            setField("loopFlag", false);
            controller.pause().stop().destroy();
            gate = null;
        }
        if (api != null) {
            stopApi();
        }
        TimeZone.setDefault(zone);
        Thread.sleep(30);
    }

    /** Moves the default time zone so that the local time now is hour:minute. */
    static void localTime(int hour, int minute) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The offset is the wanted local minute of the day minus the UTC one, folded into the
        // range -720 to 719. For example, 15:30 wanted at 09:10 UTC gives 930 - 550 = 380, which
        // becomes GMT+06:20. Wanting 01:00 at 23:00 UTC gives -1320, which folds to 120, that is
        // GMT+02:00.
        int offset = Math.floorMod(hour * 60 + minute - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE) + 720, 1440) - 720;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    void startApi() throws IOException {
        // The sites fixture path is resolved against the working directory.
        api = GateApi.start(PORT, Paths.get("stubs/gateapi/sites.json"), store);
    }

    void stopApi() {
        api.stop(0);
        api = null;
    }

    List<String> stored() {
        try {
            // A missing file means nothing has been posted yet, so an empty list is returned.
            return Files.exists(store) ? Files.readAllLines(store) : Collections.emptyList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    void configure(String site, String siteid, String sector, String sectorid) {
        // commit writes synchronously, so the saved site and sector are in place before open
        // builds the activity that shows them.
        app.getSharedPreferences("ZUNTEXGPIO", Context.MODE_PRIVATE).edit().putString("site", site)
                .putString("siteid", siteid).putString("sector", sector).putString("sectorid", sectorid).commit();
    }

    GpioActivity open() {
        controller = Robolectric.buildActivity(GpioActivity.class).setup();
        gate = controller.get();
        // The text must match the app's toast character for character.
        waitFor(() -> ShadowToast.showedToast("Reader Connnected"));
        return gate;
    }

    /** Opens the gate screen with site Main Plant (1) and sector Dispatch (11) saved. */
    GpioActivity openAtSite() {
        configure("Main Plant", "1", "Dispatch", "11");
        return open();
    }

    /** Puts the tag in the field, activates the gate input and waits until the tag is listed. */
    void enter(int input, String epc) throws InterruptedException {
        tags(epc);
        gateInput(input, true);
        waitFor(() -> text(R.id.epctv).contains(epc));
    }

    void tags(String... epcs) {
        UHFTAGInfo[] tags = new UHFTAGInfo[epcs.length];
        for (int i = 0; i < epcs.length; i++) {
            // Every tag gets the same second and third constructor values; only the EPC differs
            // between tags.
            tags[i] = new UHFTAGInfo(epcs[i], "", "-52.3");
        }
        reader.setTagsInField(tags);
    }

    /**
     * Sets a gate input (0 = A, 1 = B), waits until the screen's debounced indicator follows, then
     * holds it for a moment, as a passing person does.
     */
    void gateInput(int input, boolean active) throws InterruptedException {
        // Level 0 is active and level 1 is inactive.
        inputs.setInput(input, active ? 0 : 1);
        int indicator = input == 0 ? R.id.text_a : R.id.text_b;
        waitFor(() -> text(indicator).equals(active ? "1" : "0"));
        Thread.sleep(300);
    }

    /** Ends the gate polling thread, as on a device whose gate inputs can't be read. */
    void stopPolling() throws Exception {
        // Clearing gpioFlag ends the polling loop. The short sleep and idle then apply anything it
        // posted on its way out.
        setField("gpioFlag", false);
        Thread.sleep(30);
        idle();
    }

    /**
     * Private fields are set by name through reflection, so renaming them in GpioActivity fails
     * here at run time with NoSuchFieldException.
     */
    private void setField(String name, Object value) throws Exception {
        Field field = GpioActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(gate, value);
    }

    /** Runs the action and tells whether it ended the process, which it is kept from doing. */
    static boolean exits(Runnable action) {
        // This manager allows every permission, including resetting itself in the finally block,
        // and turns System.exit into a SecurityException. Any SecurityException the action throws
        // is therefore counted as an exit.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            return false;
        } catch (SecurityException e) {
            return true;
        } finally {
            System.setSecurityManager(null);
        }
    }

    /** Hands each text that the view is given to the action, on the thread that gives it. */
    void watch(int id, Consumer<String> action) {
        ((TextView) gate.findViewById(id)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged runs on whichever thread called setText, which is what lets a
                // test record the thread.
                action.accept(s.toString());
            }
        });
    }

    String text(int id) {
        return ((TextView) gate.findViewById(id)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * idle runs before each check so main-thread updates posted by background threads are applied.
     * The condition is retried every 10 ms for up to 10 s before the test fails.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
