/*
 * Tests the local upload buffer. While no API answers, a gate pass is kept as a row in the
 * database's upload table. Once the API is up, either the sync button or the next live post that
 * gets an answer sends the buffered rows and empties the table. buffered() opens a fresh helper
 * and closes it on every call, so each waitFor poll reads the table as it is at that moment.
 * pass() drives one crossing through the harness, which these tests expect to be recorded with
 * direction In.
 */
package com.belradex.zuntex_gpio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belradex.zuntex_gpio.DB.MyDatabase;
import com.belradex.zuntex_gpio.Model.PostDataitemA;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OfflineSyncTest extends GateHarness {

    private List<PostDataitemA> buffered() {
        MyDatabase.MyDataBaseHelper db = new MyDatabase.MyDataBaseHelper(app);
        try {
            return db.GetUploadDATA();
        } finally {
            db.close();
        }
    }

    private void pass(String epc) throws Exception {
        enter(0, epc);
        gateInput(1, true);
        gateInput(0, false);
        gateInput(1, false);
    }

    @Test
    public void failedPostIsBufferedAndSyncSendsIt() throws Exception {
        // No API has been started yet, so the post for this pass cannot succeed and the read has
        // to land in the buffer.
        openAtSite();
        pass("AAA00001");
        waitFor(() -> buffered().size() == 1);
        PostDataitemA row = buffered().get(0);
        assertEquals("AAA00001 In 1 11 " + DEVICE,
                String.join(" ", row.getEpcHex(), row.getDirection(), row.getSiteid(), row.getSecid(), row.getDeviceno()));

        startApi();
        gate.findViewById(R.id.syncbtn).performClick();
        // The toast text is the msg field of the API's answer, built as the count of posted reads
        // plus " reads stored", so 1 read gives "1 reads stored".
        waitFor(() -> ShadowToast.showedToast("1 reads stored"));
        assertTrue(buffered().isEmpty());
        assertEquals(1, stored().size());
        // epcHex and timestamp sit next to each other in the stored JSON line. The timestamp must
        // be the one kept in the buffered row, so a sync sends the original read time and not the
        // time of the sync.
        assertTrue(stored().get(0), stored().get(0).contains("\"epcHex\":\"AAA00001\",\"timestamp\":\"" + row.getTimestamp()));
    }

    @Test
    public void answeredLivePostFlushesTheBuffer() throws Exception {
        openAtSite();
        pass("AAA00001");
        waitFor(() -> buffered().size() == 1);

        startApi();
        pass("AAA00002");
        // The live read AAA00002 is stored first and the buffered AAA00001 after it, so the buffer
        // is flushed only once the live post has been answered.
        waitFor(() -> stored().size() == 2);
        assertTrue(stored().get(0), stored().get(0).contains("AAA00002"));
        assertTrue(stored().get(1), stored().get(1).contains("AAA00001"));
        waitFor(() -> buffered().isEmpty());
    }

    @Test
    public void bufferKeepsWholeRowsOnly() {
        MyDatabase.MyDataBaseHelper db = new MyDatabase.MyDataBaseHelper(app);
        db.DatatoUpload("AAA00001", "2026-12-16 15:05:09", "Out", "2", "21", DEVICE);
        db.DatatoUpload("AAA00001", "2026-12-16 15:05:09", "Out", "2", "21", DEVICE);
        // The third row has a null device number.
        db.DatatoUpload("AAA00003", "2026-12-16 15:05:10", "Out", "2", "21", null);
        List<PostDataitemA> rows = db.GetUploadDATA();
        // Only two of the three inserts may survive, and the row at index 1 must be the complete
        // 15:05:09 Out row.
        assertEquals(2, rows.size());
        assertEquals("2026-12-16 15:05:09 Out 2 21 " + DEVICE, String.join(" ", rows.get(1).getTimestamp(),
                rows.get(1).getDirection(), rows.get(1).getSiteid(), rows.get(1).getSecid(), rows.get(1).getDeviceno()));
        db.onDeleteUpload();
        assertTrue(db.GetUploadDATA().isEmpty());

        // After the upgrade the table must still take inserts, and one new insert reads back as
        // exactly one row.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        db.DatatoUpload("AAA00001", "2026-12-16 15:05:09", "Out", "2", "21", DEVICE);
        assertEquals(1, db.GetUploadDATA().size());
    }

    @Test
    public void errorStatusKeepsEachPassBufferedOnce() throws Exception {
        // This server takes the API's port in place of startApi and answers every call with status
        // 500 and no body.
        api = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        api.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        api.start();
        openAtSite();
        enter(0, "AAA00001");
        gateInput(1, true);
        gateInput(1, false);
        gateInput(0, false);
        waitFor(() -> !buffered().isEmpty());
        // This second pass uses the other entry and the reverse input order, and it is expected to
        // be recorded as Out.
        enter(1, "AAA00002");
        gateInput(0, true);
        gateInput(1, false);
        gateInput(0, false);
        waitFor(() -> buffered().size() > 1);

        // The count is taken before the click, so the wait below only sees a toast shown after the
        // sync.
        int toasts = ShadowToast.shownToastCount();
        gate.findViewById(R.id.syncbtn).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("HTTP 500"));
        List<PostDataitemA> rows = buffered();
        // A failed sync must leave both rows in place, in pass order, with neither one removed nor
        // added twice.
        assertEquals(2, rows.size());
        assertEquals("AAA00001 In AAA00002 Out", String.join(" ", rows.get(0).getEpcHex(), rows.get(0).getDirection(),
                rows.get(1).getEpcHex(), rows.get(1).getDirection()));
    }
}
