/*
 * These tests check how MainActivity starts. It asks for WRITE_EXTERNAL_STORAGE under request code
 * 124, shows a toast for each answer, opens the gate screen one second later and finishes, and
 * asks for the all-files-access settings screen on API 30 and later. Started intents are read from
 * the activity's shadow queue. opened skips system screens that have no component.
 */
package com.belradex.zuntex_gpio;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String[] ASKED = {WRITE_EXTERNAL_STORAGE};

    @Before
    public void storage() {
        ShadowEnvironment.addExternalDir("sdcard");
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The next started activity of this app, past the system screens it asked for. */
    private Intent opened(MainActivity main) {
        Intent next;
        do {
            next = shadowOf(main).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    private void opensGateScreenAfterOneSecond(MainActivity main) {
        // Nothing is opened at 900 ms, and the gate screen is opened by 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(opened(main));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(GpioActivity.class.getName(), opened(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void grantedPermissionOpensTheGateScreen() {
        // When the permission is already held, no request is made and the "All Permissions Granted
        // Successfully" toast shows at start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        MainActivity main = start();
        assertEquals("All Permissions Granted Successfully", ShadowToast.getTextOfLatestToast());
        opensGateScreenAfterOneSecond(main);
    }

    @Test
    public void askedPermissionGrantedOpensTheGateScreen() {
        MainActivity main = start();
        assertEquals(124, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        main.onRequestPermissionsResult(124, ASKED, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission Granted", ShadowToast.getTextOfLatestToast());
        opensGateScreenAfterOneSecond(main);
    }

    @Test
    public void deniedPermissionStopsBelowApi30Only() {
        MainActivity main = start();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is lowered to 29 only for the denied answer and restored in finally, even if the
        // call throws. At that level a denial stops the app: nothing opens within 2 s and the
        // activity does not finish.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try {
            main.onRequestPermissionsResult(124, ASKED, new int[]{PackageManager.PERMISSION_DENIED});
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(opened(main));
        assertFalse(main.isFinishing());

        // An answer under another request code is ignored, so the toast count stays at 1.
        main.onRequestPermissionsResult(7, ASKED, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, ShadowToast.shownToastCount());
        // Back at the runner's own SDK level, a denial under 124 is still answered with
        // "Permission Granted" and opens the gate screen.
        main.onRequestPermissionsResult(124, ASKED, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Granted", ShadowToast.getTextOfLatestToast());
        opensGateScreenAfterOneSecond(main);
    }

    @Test
    public void allFilesAccessIsAskedForOnApi30AndLaterWhenNotHeld() {
        // With the default app-ops mode, the all-files screen is never among the started intents.
        MainActivity holding = start();
        Intent next;
        while ((next = shadowOf(holding).getNextStartedActivity()) != null) {
            assertFalse(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION.equals(next.getAction()));
        }

        Application app = RuntimeEnvironment.getApplication();
        // Setting MODE_ERRORED marks MANAGE_EXTERNAL_STORAGE as not held, so a new start must ask
        // for it.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ERRORED);
        MainActivity main = start();
        Intent asked;
        do {
            asked = shadowOf(main).getNextStartedActivity();
        } while (!Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION.equals(asked.getAction()));
        // The settings screen is pointed at this app through a package: URI.
        assertEquals("package:com.belradex.zuntex_gpio", asked.getDataString());
    }
}
