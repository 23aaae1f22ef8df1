/*
 * These tests drive whole passes through the gate screen. GateHarness supplies the tags in the
 * field, the two gate inputs and the API stub, and each test checks the direction shown, the toast
 * that counts the stored reads, and the lines the stub stored. Input 0 is gate A and input 1 is
 * gate B. A pass that starts on A is stored as In, and one that starts on B as Out. A trip of one
 * gate alone stores nothing.
 */
package com.belradex.zuntex_gpio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class GateCrossingTest extends GateHarness {

    @Test
    public void passFromAToBPostsItsTagsAsIn() throws Exception {
        // Local time is moved to 15:30 so that the hour in the shown time is known. The minutes
        // and seconds are matched loosely because they move on while the test runs.
        localTime(15, 30);
        startApi();
        openAtSite();
        tags("AAA00001", "BBB00002");

        gateInput(0, true);
        waitFor(() -> text(R.id.epctv).contains("AAA00001"));
        assertEquals("Status: Reading", text(R.id.readingbtn));
        gateInput(1, true);
        gateInput(0, false);
        assertEquals("Direction IN", text(R.id.directiontv));
        assertTrue(text(R.id.datetimetv), text(R.id.datetimetv).matches("\\d\\d/\\d\\d/\\d{4} 15:\\d\\d:\\d\\d"));
        gateInput(1, false);
        // The read is posted to the stub asynchronously, so the test waits for the toast before
        // reading the stored lines.
        waitFor(() -> ShadowToast.showedToast("1 reads stored"));

        assertEquals(1, stored().size());
        String read = stored().get(0);
        // deviceno carries the ANDROID_ID that GateHarness sets, and siteid and secid carry the
        // site and sector saved by openAtSite.
        assertTrue(read, read.contains("\"epcHex\":\"AAA00001\"") && read.contains("\"direction\":\"In\"")
                && read.contains("\"siteid\":\"1\"") && read.contains("\"secid\":\"11\"")
                && read.contains("\"deviceno\":\"" + DEVICE + "\""));
    }

    @Test
    public void passFromBToAIsOutAndEachPassPostsOnlyItsOwnReads() throws Exception {
        startApi();
        openAtSite();
        enter(0, "AAA00001");
        // Here B is released before A, yet the first pass is still stored as In, because direction
        // follows which gate went active first.
        gateInput(1, true);
        gateInput(1, false);
        gateInput(0, false);
        waitFor(() -> ShadowToast.showedToast("1 reads stored"));

        enter(1, "AAA00002");
        gateInput(0, true);
        gateInput(1, false);
        assertEquals("Direction OUT", text(R.id.directiontv));
        gateInput(0, false);
        // Either condition ends the wait. A second post that also carries the earlier read then
        // fails on the exact count of two below, instead of timing out.
        waitFor(() -> stored().size() > 1 || ShadowToast.showedToast("2 reads stored"));

        assertEquals(2, stored().size());
        // The match on epcHex directly followed by timestamp also fixes the field order in the
        // stored JSON.
        assertTrue(stored().get(0), stored().get(0).contains("\"epcHex\":\"AAA00001\",\"timestamp\""));
        assertTrue(stored().get(0).contains("\"direction\":\"In\""));
        assertTrue(stored().get(1), stored().get(1).contains("\"epcHex\":\"AAA00002\""));
        assertTrue(stored().get(1).contains("\"direction\":\"Out\""));
    }

    @Test
    public void singleGateTripDropsItsTags() throws Exception {
        startApi();
        openAtSite();
        enter(0, "AAA00001");
        // A released alone stops reading without a direction, and its tag is dropped: the next
        // full pass stores only AAA00002.
        gateInput(0, false);
        assertEquals("Status: Stopped", text(R.id.readingbtn));
        assertEquals("", text(R.id.directiontv));

        enter(0, "AAA00002");
        gateInput(1, true);
        gateInput(0, false);
        waitFor(() -> ShadowToast.showedToast("1 reads stored"));
        assertEquals(1, stored().size());
        assertTrue(stored().get(0), stored().get(0).contains("AAA00002"));
    }

    @Test
    public void gateButtonsRaiseTheSameEvents() throws Exception {
        startApi();
        openAtSite();
        // With polling stopped, the input levels no longer move the indicators, so only the button
        // clicks below act as gate events.
        stopPolling();
        tags("AAA00001");

        gate.findViewById(R.id.gpioal).performClick();
        idle();
        // A low event while no gate is active gives no direction.
        assertEquals("", text(R.id.directiontv));
        gate.findViewById(R.id.gpioah).performClick();
        gate.findViewById(R.id.gpioah).performClick();
        waitFor(() -> text(R.id.epctv).contains("AAA00001"));
        assertEquals("1", text(R.id.text_a));
        assertEquals("Status: Reading", text(R.id.readingbtn));
        gate.findViewById(R.id.gpiobh).performClick();
        idle();
        assertEquals("1", text(R.id.text_b));
        gate.findViewById(R.id.gpiobl).performClick();
        idle();
        assertEquals("0", text(R.id.text_b));
        gate.findViewById(R.id.gpioal).performClick();
        idle();
        assertEquals("Direction IN", text(R.id.directiontv));
        waitFor(() -> ShadowToast.showedToast("1 reads stored"));
        assertTrue(stored().get(0), stored().get(0).contains("\"direction\":\"In\""));
    }

    /**
     * Counts the polls in which the raw indicator text_ax shows active while the latched text_a is
     * still 0. There must be exactly five such polls before the event latches, and reading has
     * started 200 ms later.
     */
    @Test
    public void gateEventWaitsForFiveActivePollsThenLatches() throws Exception {
        openAtSite();
        int[] activePollsBeforeEvent = {0};
        watch(R.id.text_ax, s -> {
            if (s.equals("1") && text(R.id.text_a).equals("0")) {
                activePollsBeforeEvent[0]++;
            }
        });
        gateInput(0, true);
        assertEquals(5, activePollsBeforeEvent[0]);
        Thread.sleep(200);
        idle();
        assertEquals("Status: Reading", text(R.id.readingbtn));
    }

    @Test
    public void failedPollingResetsTheIndicatorsOnTheMainThread() throws Exception {
        openAtSite();
        // text_a is set to 1 before the watcher is added, so only the reset to 0 is recorded.
        gate.text_a.setText("1");
        List<Thread> setters = new CopyOnWriteArrayList<>();
        watch(R.id.text_a, s -> setters.add(Thread.currentThread()));
        // Without the inputs device, polling fails. The reset must arrive only on the test thread,
        // which runs the main looper inside waitFor, so it must not come from the polling thread.
        gate.rfidWithUHFA4 = null;
        waitFor(() -> text(R.id.text_a).equals("0"));
        assertEquals(List.of(Thread.currentThread()), setters);
    }
}
