/*
 * Tests the reading button. With a site and sector set, a click starts inventory on the stub
 * reader, turns the button red with "Status: Reading" and lists matching tags. A second click
 * stops reading and turns the button blue. Without a reader, or without a site or sector, the
 * status stays Stopped.
 */
package com.belradex.zuntex_gpio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.drawable.ColorDrawable;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest extends GateHarness {

    @Test
    public void readingButtonListsEachMatchingTagOnceAndToggles() throws Exception {
        openAtSite();
        // Only AAA00001 should be listed. The other three differ from it in prefix or in length.
        tags("AAA00001", "BBB00002", "AAA000012", "AAA0001");
        Button button = gate.findViewById(R.id.readingbtn);

        button.performClick();
        assertEquals("Status: Reading", text(R.id.readingbtn));
        assertEquals(gate.getColor(R.color.red_200), ((ColorDrawable) button.getBackground()).getColor());
        waitFor(() -> text(R.id.epctv).contains("AAA00001"));
        // The stub reader hands out the tags in the field in turn, repeats included. The pause
        // lets many repeat reads arrive, and the text must still hold AAA00001 just once.
        Thread.sleep(300);
        idle();
        assertEquals("AAA00001 ", text(R.id.epctv));
        // The stub's buzzer logs under this tag, so any entry shows the reader was told to beep.
        assertFalse(ShadowLog.getLogsForTag("RFIDWithUHFA8").isEmpty());

        button.performClick();
        assertEquals("Status: Stopped", text(R.id.readingbtn));
        assertEquals(gate.getColor(R.color.blue_500), ((ColorDrawable) button.getBackground()).getColor());

        // With no reader, a click must leave the status at Stopped and must not throw.
        gate.mReader = null;
        button.performClick();
        assertEquals("Status: Stopped", text(R.id.readingbtn));
    }

    @Test
    public void readingNeedsSiteAndSector() throws Exception {
        open();
        gate.findViewById(R.id.readingbtn).performClick();
        assertEquals("Site is not Configured", ShadowToast.getTextOfLatestToast());
        close();
        // A site is set but the sector values are blank, so the sector check is the one that
        // fails.
        configure("Main Plant", "1", "", "");
        open();
        gate.findViewById(R.id.readingbtn).performClick();
        assertEquals("Sector is not Configured", ShadowToast.getTextOfLatestToast());
        assertEquals("Status: Stopped", text(R.id.readingbtn));
    }
}
