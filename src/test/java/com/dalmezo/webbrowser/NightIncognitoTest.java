/*
 * Exercises the main activity's night and incognito switches end to end against a locally served
 * page. Preferences are written to browser_prefs before startMain so the activity reads them while
 * it is created. Effects on the page are checked through the last JavaScript the shadow web view
 * evaluated, window effects through the status bar colour and flags, and storage effects through
 * LitePal row counts and the web view's settings.
 */
package com.dalmezo.webbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Base64;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;

import app.browser.sheets.BrowserFragment;

import com.dalmezo.webbrowser.models.History_uc;
import com.dalmezo.webbrowser.models.InputHistory;

import java.io.InputStream;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Night mode colours, status bar and page CSS; incognito keeps no history. */
public class NightIncognitoTest extends BrowserTestBase {

    /**
     * commit rather than apply, so the value is written before the activity starts and reads it.
     */
    private static void setPref(String key, boolean value) {
        RuntimeEnvironment.getApplication().getSharedPreferences("browser_prefs", Context.MODE_PRIVATE)
                .edit().putBoolean(key, value).commit();
    }

    /**
     * The shadow keeps only the most recent script, so each check must run right after the step
     * that injects it.
     */
    private String lastScript() {
        return shadowOf(activity.getCurrentTab().getAgentWeb().getWebView()).getLastEvaluatedJavascript();
    }

    @Test
    public void nightModeColoursStatusBarAndPageCss() throws Exception {
        String url = serve("/night", "text/html", "<html><head><title>Night</title></head></html>");
        setPref("night_mode", true);
        startMain();
        BrowserFragment tab = activity.getCurrentTab();
        assertEquals(0xFF000000, activity.getWindow().getStatusBarColor());
        // The light-status-bar flag must be clear so the bar's icons stay light on the black bar.
        assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // Opening the address input and then backing out checks that its top bar also takes the
        // night colour.
        activity.findViewById(R.id.input_hint).performClick();
        idle();
        assertEquals(activity.getColor(R.color.common_top_bar_bg_night),
                ((ColorDrawable) activity.findViewById(R.id.input_top_bar_layout).getBackground()).getColor());
        activity.onBackPressed();
        idle();

        action("browser_fragment", "go_url", url);
        waitFor(() -> tab.pageLoaded);
        String css;
        // The expected script carries the raw night stylesheet as Base64 without line breaks,
        // decoded in the page by window.atob; encoding the same resource here makes the check
        // byte-exact.
        try (InputStream in = activity.getResources().openRawResource(R.raw.night)) {
            css = Base64.encodeToString(in.readAllBytes(), Base64.NO_WRAP);
        }
        assertTrue(lastScript().contains("window.atob('" + css + "')"));

        // Turning night mode off stores it and takes the CSS out of the page.
        action("bottom_menu", "switch_night_mode", null);
        // The default true makes the assertion fail if the key was never written.
        assertFalse(activity.getSharedPreferences("browser_prefs", Context.MODE_PRIVATE).getBoolean("night_mode", true));
        assertTrue(lastScript().contains("__night.remove()"));
        assertEquals("Night mode is off", ShadowToast.getTextOfLatestToast());
        assertEquals(0xFFFFFFFF, activity.getWindow().getStatusBarColor());

        // Turning it on again darkens the status bar.
        action("bottom_menu", "switch_night_mode", null);
        assertEquals(0xFF000000, activity.getWindow().getStatusBarColor());
        assertEquals("Night mode is on", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void incognitoRecordsNoHistoryAndTurnsWebStorageOff() throws Exception {
        String url = serve("/private", "text/html", "<html><head><title>Private</title></head></html>");
        startMain();
        BrowserFragment tab = activity.getCurrentTab();

        action("bottom_menu", "switch_incognito_mode", null);
        assertEquals(activity.getString(R.string.incognito_on), ShadowToast.getTextOfLatestToast());
        ImageView tabsIcon = activity.findViewById(R.id.img_bt_tabs);
        assertEquals(R.drawable.ic_incognito_tabs_white, shadowOf(tabsIcon.getDrawable()).getCreatedFromResId());

        action("input_url_fragment", "go_url", url);
        waitFor(() -> tab.pageLoaded);
        // The load after incognito is switched off gives exactly one row in each table, so zero
        // here shows the incognito load wrote none.
        assertEquals(0, LitePal.findAll(History_uc.class).size());
        assertEquals(0, LitePal.findAll(InputHistory.class).size());
        WebSettings settings = tab.getAgentWeb().getWebView().getSettings();
        assertFalse(settings.getDomStorageEnabled());
        assertFalse(settings.getDatabaseEnabled());

        // Off again: the same page is recorded and web storage is back.
        action("bottom_menu", "switch_incognito_mode", null);
        // pageLoaded is still true from the first load; without resetting it, waitFor would return
        // before the second load ran.
        tab.pageLoaded = false;
        action("input_url_fragment", "go_url", url);
        waitFor(() -> tab.pageLoaded);
        assertEquals(1, LitePal.findAll(History_uc.class).size());
        assertEquals(1, LitePal.findAll(InputHistory.class).size());
        assertTrue(tab.getAgentWeb().getWebView().getSettings().getDomStorageEnabled());
    }
}
