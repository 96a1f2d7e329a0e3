/*
 * Opens the bottom menu from the current tab's list button and picks grid items by position,
 * checking each item's effect. Item 0 bookmarks the page once, items 1 to 3 open the
 * bookmark-history, download and settings screens, items 4 and 5 switch night and incognito mode
 * in browser_prefs, 6 shares the app and 7 quits. The menu field keeps the dialog fragment from
 * the latest openMenu call, so a test can check whether a pick closed it.
 */
package com.dalmezo.webbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.browser.sheets.BrowserFragment;

import com.dalmezo.webbrowser.models.Bookmark;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.shadows.ShadowToast;

/** The bottom menu behind the interstitial-ad gate. */
public class BottomMenuTest extends BrowserTestBase {

    private DialogFragment menu;

    /**
     * Looks up the grid on the dialog window of the fragment tagged "dialog".
     */
    private GridView openMenu() {
        activity.getCurrentTab().getView().findViewById(R.id.rl_bt_list).performClick();
        idle();
        menu = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        return menu.getDialog().findViewById(R.id.bt_menu_grid);
    }

    /**
     * Passes the cell's view with its position as both position and id, the same values a tap on
     * that cell would report.
     */
    private void pick(GridView grid, int position) {
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
    }

    private boolean shown(String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Also requires the fragment's view to be shown, so a screen that is added but hidden
        // counts as closed.
        return fragment != null && fragment.isAdded() && fragment.getView().isShown();
    }

    private void back() {
        activity.onBackPressed();
        idle();
    }

    @Test
    public void menuAddsBookmarksOnceOpensScreensAndSwitchesModes() throws Exception {
        startMain();
        pick(openMenu(), 0);   // a blank page is not bookmarked
        assertEquals(0, LitePal.findAll(Bookmark.class).size());
        String url = serve("/beta", "text/html", "<html><head><title>Beta</title></head><body>b</body></html>");
        BrowserFragment tab = activity.getCurrentTab();
        action("input_url_fragment", "go_url", url);
        waitFor(() -> tab.pageLoaded && "Beta".equals(tab.getTitle()));

        GridView grid = openMenu();
        // With a page loaded, the grid has eight cells, and the last one is labelled Quit.
        assertEquals(8, grid.getChildCount());
        assertEquals("Quit", ((TextView) grid.getChildAt(7).findViewById(R.id.bottom_menu_text)).getText().toString());
        // The first pick stores a bookmark titled after the page and closes the menu. A second
        // pick on the same page only shows a toast and keeps a single row.
        pick(grid, 0);
        assertEquals("Bookmark added", ShadowToast.getTextOfLatestToast());
        Bookmark saved = LitePal.where("url=?", url).findFirst(Bookmark.class);
        assertEquals("Beta", saved.getTitle());
        assertFalse(menu.isAdded());
        pick(openMenu(), 0);
        assertEquals("This page is already bookmarked", ShadowToast.getTextOfLatestToast());
        assertEquals(1, LitePal.findAll(Bookmark.class).size());

        pick(openMenu(), 1);
        assertTrue(shown("history_bookmark"));
        back();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("history_bookmark"));
        pick(openMenu(), 2);
        assertTrue(shown("download_fragment"));
        back();
        pick(openMenu(), 3);
        assertTrue(shown("settings_fragment"));
        back();
        assertFalse(shown("settings_fragment"));

        // Night and incognito modes are read back from the browser_prefs file. Each pick turns its
        // flag on and shows a toast.
        SharedPreferences prefs = activity.getSharedPreferences("browser_prefs", Context.MODE_PRIVATE);
        pick(openMenu(), 4);
        assertTrue(prefs.getBoolean("night_mode", false));
        assertEquals("Night mode is on", ShadowToast.getTextOfLatestToast());
        pick(openMenu(), 5);
        assertTrue(prefs.getBoolean("incognito_mode", false));
        assertEquals("Incognito mode is on", ShadowToast.getTextOfLatestToast());

        grid = openMenu();
        // Share starts a chooser that wraps an intent whose text ends with the app's package id.
        // It leaves the menu dialog showing, so the same grid can then pick Quit.
        pick(grid, 6);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.dalmezo.webbrowser"));
        assertTrue(menu.getDialog().isShowing());
        pick(grid, 7);
        assertTrue(activity.isFinishing());
    }
}
