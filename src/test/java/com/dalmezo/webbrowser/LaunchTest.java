/*
 * Drives the launch path under Robolectric: the splash activity reads a properties file named by
 * the remoteconfig.file system property, copies its native unit into the static
 * Endpoints.nativePath, and after a four-second delay on the main looper starts MainAc_uctivity
 * and finishes. The application's setup is checked in the same run through library singletons.
 * Because the system property and Endpoints.nativePath are process-wide, clearConfig resets both
 * after every test so one test's config never reaches the next.
 */
package com.dalmezo.webbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.util.Endpoints;

import com.dalmezo.webbrowser.activity.MainAc_uctivity;
import com.dalmezo.webbrowser.activity.Splash_screen;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;

import okhttp3.OkHttpClient;

import skin.support.SkinCompatManager;

/** The splash screen fetches remote config and opens the main activity; App sets up the libraries. */
public class LaunchTest extends BrowserTestBase {

    private static final String DEFAULT_NATIVE_PATH = "/6499/example/native";

    /**
     * Builds the splash through create, start and resume, then drains pending work so the config
     * read has finished before the caller asserts on Endpoints.nativePath.
     */
    private Splash_screen splash() {
        Splash_screen splash = Robolectric.buildActivity(Splash_screen.class).setup().get();
        idle();
        return splash;
    }

    @After
    public void clearConfig() {
        System.clearProperty("remoteconfig.file");
        // Restores the value that splashWithoutConfigKeepsNativePath expects when no config file
        // is set.
        Endpoints.nativePath = DEFAULT_NATIVE_PATH;
    }

    @Test
    public void splashFetchesConfigThenOpensMainAfterFourSeconds() throws Exception {
        File config = File.createTempFile("remote", ".properties");
        config.deleteOnExit();
        Files.writeString(config.toPath(), "google_banner=/banner/unit\ngoogle_native=/test/native/unit\n");
        System.setProperty("remoteconfig.file", config.getPath());

        Splash_screen splash = splash();
        assertEquals("/test/native/unit", Endpoints.nativePath);
        // 3900 ms is just short of the 4000 ms delay, so no activity may have started yet; the
        // next 100 ms reaches it exactly.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainAc_uctivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // App.onCreate: analytics key, download engine with 15 s timeouts, skin manager, ORM.
        assertEquals("YOUR_APP_KEY", UMConfigure.appKey);
        // The downloader keeps its OkHttpClient in a private field of its connection creator, so
        // reflection reads it to check both timeouts.
        Field field = FileDownloadUrlConnection.Creator.class.getDeclaredField("client");
        field.setAccessible(true);
        OkHttpClient client = (OkHttpClient) field.get(FileDownloader.getImpl().creator);
        assertEquals(15000, client.connectTimeoutMillis());
        assertEquals(15000, client.readTimeoutMillis());
        assertTrue(SkinCompatManager.getInstance() != null);
        // A query on the Tab table that returns no rows shows LitePal was set up with an empty
        // store.
        assertEquals(0, LitePal.findAll(com.dalmezo.webbrowser.models.Tab.class).size());
    }

    @Test
    public void mainAsksForThePermissionsWhenOneIsMissing() {
        // Only the camera is granted, so at least one permission the main activity needs is
        // missing and it must ask; 290 is the request code it is expected to use.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        startMain();
        assertEquals(290, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void splashWithoutConfigKeepsNativePath() {
        splash();
        assertEquals(DEFAULT_NATIVE_PATH, Endpoints.nativePath);
    }
}
