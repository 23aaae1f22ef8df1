/*
 * These tests check the gate screen apart from full passes: what opening it sets up, the memory
 * line, the restart triggered by a tap on the gate A indicator or by a stuck gate, and the minute
 * checks. Restarts are caught with GateHarness.exits, which turns the process exit into a return
 * value. Minute checks are sent straight to the activity's handler, and idle applies them at once.
 */
package com.belradex.zuntex_gpio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GateScreenTest extends GateHarness {

    private void minuteCheck(String task) {
        // The message is what the minute timer would send: what 0, with the task name followed by
        // "@" as the object.
        gate.handler.sendMessage(gate.handler.obtainMessage(0, task + "@"));
        idle();
    }

    private void indicators(String a, String ax, String b, String bx) {
        gate.text_a.setText(a);
        gate.text_ax.setText(ax);
        gate.text_b.setText(b);
        gate.text_bx.setText(bx);
    }

    @Test
    public void gateScreenOpensWithReaderFoldersSavedSetupAndPolling() throws Exception {
        // ZGPIO already exists before opening, so the screen must cope with that while still
        // creating ZGPIOA.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "IDT/ZGPIO").mkdirs());
        openAtSite();
        ProgressDialog init = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("init...", shadowOf(init).getMessage().toString());
        // The init dialog is already closed by the time the reader has connected.
        assertFalse(init.isShowing());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "IDT/ZGPIO").isDirectory());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "IDT/ZGPIOA").isDirectory());
        assertEquals("Main Plant", text(R.id.sitetv));
        assertEquals("Dispatch", text(R.id.sectortv));

        // With polling running, a level change on input 1 shows on the raw indicator text_bx in
        // both directions.
        inputs.setInput(1, 0);
        waitFor(() -> text(R.id.text_bx).equals("1"));
        inputs.setInput(1, 1);
        waitFor(() -> text(R.id.text_bx).equals("0"));
    }

    @Test
    public void memoryLineIsShownAndCacheCleared() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 2147483648L;
        // The extra 512 KB of available memory must not show: used and available both read 1024 MB
        // out of 2048.
        memory.availMem = 1073741824L + 524288L;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        File cached = new File(app.getCacheDir(), "old.tmp");
        assertTrue(cached.createNewFile());

        open();
        waitFor(() -> text(R.id.memoryDetails).equals("MemoryInfo \n Used: 1024 MB | Avail: 1024 MB | Total: 2048 MB"));
        waitFor(() -> !cached.exists());
    }

    @Test
    public void tapOnGateAIndicatorRestartsTheApp() {
        open();
        // The tap ends the process, and before that it starts MainActivity as a fresh task and
        // finishes the gate screen.
        assertTrue(exits(() -> gate.findViewById(R.id.text_a).performClick()));
        Intent restart = shadowOf(gate).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags());
        assertTrue(gate.isFinishing());
    }

    @Test
    public void minuteChecksRestartOnStuckGateAndFollowTheGates() throws Exception {
        openAtSite();
        stopPolling();

        indicators("0", "0", "0", "0");
        // TASK restarts only when a gate indicator is stuck. With everything at 0 there is no
        // exit, while text_b at 1 causes one.
        assertFalse(exits(() -> minuteCheck("TASK")));
        indicators("0", "0", "1", "0");
        assertTrue(exits(() -> minuteCheck("TASK")));
        assertEquals(MainActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());

        indicators("1", "1", "0", "0");
        // TASK2 keeps reading while gate A is active, and a repeated check leaves it reading.
        minuteCheck("TASK2");
        assertEquals("Status: Reading", text(R.id.readingbtn));
        minuteCheck("TASK2");
        assertEquals("Status: Reading", text(R.id.readingbtn));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // With the reader freed and both gates idle, TASK2 shows "Inventory Stop" but cannot stop,
        // so the status stays Reading. After init it does stop.
        reader.free();
        indicators("0", "0", "0", "0");
        minuteCheck("TASK2");
        assertEquals("Inventory Stop", ShadowToast.getTextOfLatestToast());
        assertEquals("Status: Reading", text(R.id.readingbtn));
        reader.init(app);
        minuteCheck("TASK2");
        assertEquals("Status: Stopped", text(R.id.readingbtn));
    }
}
