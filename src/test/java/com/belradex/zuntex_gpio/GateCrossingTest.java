package com.belradex.zuntex_gpio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class GateCrossingTest extends GateHarness {

    @Test
    public void passFromAToBPostsItsTagsAsIn() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int offset = Math.floorMod(15 * 60 + 30 - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE) + 720, 1440) - 720;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
        try {
            startApi();
            configure("Main Plant", "1", "Dispatch", "11");
            open();
            tags("AAA00001", "BBB00002");

            gateInput(0, true);
            waitFor(() -> text(R.id.epctv).contains("AAA00001"));
            assertEquals("Status: Reading", text(R.id.readingbtn));
            gateInput(1, true);
            gateInput(0, false);
            assertEquals("Direction IN", text(R.id.directiontv));
            assertTrue(text(R.id.datetimetv), text(R.id.datetimetv).matches("\\d\\d/\\d\\d/\\d{4} 15:\\d\\d:\\d\\d"));
            gateInput(1, false);
            waitFor(() -> ShadowToast.showedToast("1 reads stored"));

            assertEquals(1, stored().size());
            String read = stored().get(0);
            assertTrue(read, read.contains("\"epcHex\":\"AAA00001\"") && read.contains("\"direction\":\"In\"")
                    && read.contains("\"siteid\":\"1\"") && read.contains("\"secid\":\"11\"")
                    && read.contains("\"deviceno\":\"" + DEVICE + "\""));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
