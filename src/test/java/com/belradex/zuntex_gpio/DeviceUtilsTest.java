/*
 * These tests check device helpers under Robolectric. The network test swaps the active network's
 * capabilities through the shadow ConnectivityManager and reads NetworkUtils.isConnected and
 * getConnectionType together as one string. The dialog test follows the single progress dialog
 * that Utils.showDialog builds and that showProgress and dismissProgress then act on. The address
 * test works out the expected address from the host's own interfaces and compares it with
 * GpioActivity.getIpAddress.
 */
package com.belradex.zuntex_gpio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.belradex.zuntex_gpio.Config.NetworkUtils;
import com.belradex.zuntex_gpio.Config.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    /**
     * With no transports given, the capabilities are set to null, which stands for an active
     * network that reports none. The result reads "connected type", for example "true WiFi".
     */
    private String network(Context context, Integer... transports) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = transports.length == 0 ? null : ShadowNetworkCapabilities.newInstance();
        for (int transport : transports) {
            shadowOf(capabilities).addTransportType(transport);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
        return NetworkUtils.isConnected(context) + " " + NetworkUtils.getConnectionType(context);
    }

    @Test
    public void networkStatusFollowsTheActiveTransport() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("true WiFi", network(context, NetworkCapabilities.TRANSPORT_WIFI));
        assertEquals("true Mobile Network", network(context, NetworkCapabilities.TRANSPORT_CELLULAR));
        assertEquals("true Ethernet", network(context, NetworkCapabilities.TRANSPORT_ETHERNET));
        // When cellular and Wi-Fi are both present, the answer is WiFi, so Wi-Fi wins over the
        // mobile network.
        assertEquals("true WiFi", network(context, NetworkCapabilities.TRANSPORT_CELLULAR, NetworkCapabilities.TRANSPORT_WIFI));
        // A Bluetooth-only network counts as no connection.
        assertEquals("false No Connection", network(context, NetworkCapabilities.TRANSPORT_BLUETOOTH));
        assertEquals("false No Connection", network(context));
    }

    @Test
    public void progressDialogIsBuiltShownAndDismissed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressDialog dialog = Utils.showDialog(activity, "Syncing");
        // showDialog only builds the dialog; it stays hidden until showProgress is called.
        assertFalse(dialog.isShowing());
        Utils.showProgress();
        assertTrue(dialog.isShowing());
        assertEquals("Syncing", shadowOf(dialog).getMessage().toString());
        // A second showDialog replaces the dialog that showProgress and dismissProgress act on.
        // The first one is therefore left showing, while only the latest is dismissed.
        ProgressDialog latest = Utils.showDialog(activity, "Again");
        Utils.showProgress();
        Utils.dismissProgress();
        assertTrue(dialog.isShowing());
        assertFalse(latest.isShowing());
    }

    @Test
    public void ipAddressIsTheFirstNonLoopbackIpv4() throws Exception {
        String expected = null;
        // The expected value is the first non-loopback IPv4 address in interface enumeration
        // order. It stays null when there is none, and then null is what getIpAddress must return.
        for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                if (expected == null && addr instanceof Inet4Address && !addr.isLoopbackAddress()) {
                    expected = addr.getHostAddress();
                }
            }
        }
        // GpioActivity is created directly, without any lifecycle, so getIpAddress must work on a
        // bare instance.
        assertEquals(expected, new GpioActivity().getIpAddress());
    }
}
