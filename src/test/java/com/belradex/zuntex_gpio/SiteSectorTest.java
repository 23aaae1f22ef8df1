/*
 * Tests the site and sector spinners, which are filled from the API with a "Select" entry first.
 * Choosing a site loads its sectors, and choosing a sector sets the two labels, which must still
 * be there after the screen is closed and opened again. The second test covers three failures: an
 * answer with no body, no server at all, and a sector call that fails after the sites have loaded.
 */
package com.belradex.zuntex_gpio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SiteSectorTest extends GateHarness {

    private List<String> items(int spinner) {
        Spinner view = gate.findViewById(spinner);
        List<String> items = new ArrayList<>();
        // A spinner with no adapter yet counts as an empty list, so waitFor can keep polling
        // before the data arrives.
        for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
            items.add(view.getAdapter().getItem(i).toString());
        }
        return items;
    }

    private void choose(int spinner, int position) {
        ((Spinner) gate.findViewById(spinner)).setSelection(position);
        // Idling lets the spinner's selection listener run before the test checks its effects.
        idle();
    }

    /** Answers every call with 404 and no body, on the port the app calls. */
    private HttpServer answerNoBody() throws Exception {
        // This server binds the same loopback port as startApi, so the two cannot run at once. The
        // tests stop one before starting the other.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void choosingSiteAndSectorFillsAndKeepsTheLabels() throws Exception {
        startApi();
        open();
        // Three items are the "Select" entry plus two sites.
        waitFor(() -> items(R.id.site_spinner).size() == 3);
        assertEquals(Arrays.asList("Select", "Main Plant", "North Yard"), items(R.id.site_spinner));

        // Index 0 is "Select", so position 2 is North Yard.
        choose(R.id.site_spinner, 2);
        waitFor(() -> items(R.id.sector_spinner).size() == 2);
        assertEquals(Arrays.asList("Select", "Gate 1"), items(R.id.sector_spinner));
        choose(R.id.sector_spinner, 1);
        assertEquals("North Yard", text(R.id.sitetv));
        assertEquals("Gate 1", text(R.id.sectortv));

        close();
        open();
        assertEquals("North Yard", text(R.id.sitetv));
        assertEquals("Gate 1", text(R.id.sectortv));
    }

    @Test
    public void missingAnswersAndFailuresAreShown() throws Exception {
        HttpServer empty = answerNoBody();
        open();
        waitFor(() -> ShadowToast.showedToast("No Site Data Available"));
        empty.stop(0);
        close();

        open();
        // Nothing listens on the port now, so the connection fails, and the toast is expected to
        // name ConnectException.
        waitFor(() -> ShadowToast.getTextOfLatestToast().contains("ConnectException"));
        close();

        startApi();
        open();
        waitFor(() -> items(R.id.site_spinner).size() == 3);
        // The real API is stopped and replaced by the 404 server, so that the sites stay loaded
        // and only the sector call fails.
        stopApi();
        empty = answerNoBody();
        try {
            choose(R.id.site_spinner, 1);
            waitFor(() -> ShadowToast.showedToast("No Sector Data Available"));
        } finally {
            // Stopping in finally frees the port even when the wait fails.
            empty.stop(0);
        }
        // When no sector data comes back, the sector spinner must have no items.
        assertTrue(items(R.id.sector_spinner).isEmpty());
    }
}
