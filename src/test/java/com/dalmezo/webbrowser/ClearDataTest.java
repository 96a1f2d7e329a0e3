/*
 * Seeds a history row, an input-history row, a bookmark and a cookie, then opens the clear-data
 * screen from settings twice. The first time it is left with Back, which must clear nothing. The
 * second time the clear button is pressed, which must empty history, input history and cookies,
 * close the screen and keep the bookmark.
 */
package com.dalmezo.webbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import com.dalmezo.webbrowser.models.Bookmark;
import com.dalmezo.webbrowser.models.History_uc;
import com.dalmezo.webbrowser.models.InputHistory;

import java.util.Date;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.shadows.ShadowToast;

/** Clearing the browsing data from the settings. */
public class ClearDataTest extends BrowserTestBase {

    @Test
    public void clearDataEmptiesHistoryAndInputHistoryAndCloses() {
        startMain();
        // One history row is enough to show later that Back left the data untouched.
        BookmarkHistoryTest.history("Old", "http://127.0.0.1:1/old", 1);
        InputHistory input = new InputHistory();
        input.setUrl("http://127.0.0.1:1");
        input.setCreatedAt(new Date());
        input.save();
        Bookmark bookmark = new Bookmark();
        bookmark.setUrl("http://127.0.0.1:1/bm");
        bookmark.save();
        CookieManager.getInstance().setCookie("http://127.0.0.1:1", "a=b");

        // Settings are opened by the same action the bottom dialog fragment sends.
        action("bottom_dialog_fragment", "show_settings_fragment", null);
        activity.findViewById(R.id.clear_data_layout).performClick();
        idle();
        // isShown is true only when the view and all its parents are visible, so this proves the
        // clear-data screen is on top.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("clear_data_fragment").getView().isShown());
        activity.onBackPressed();   // Back closes without clearing
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("clear_data_fragment"));
        // A count still at 1 shows that closing with Back did not clear anything.
        assertEquals(1, LitePal.findAll(History_uc.class).size());

        // The fragment was removed by Back, so this click creates the screen anew.
        activity.findViewById(R.id.clear_data_layout).performClick();
        idle();
        activity.findViewById(R.id.clear_data_button).performClick();
        idle();
        assertEquals("Browsing data cleared", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("clear_data_fragment"));
        assertEquals(0, LitePal.findAll(History_uc.class).size());
        assertEquals(0, LitePal.findAll(InputHistory.class).size());
        // The cookie set at the start must be gone after clearing.
        assertNull(CookieManager.getInstance().getCookie("http://127.0.0.1:1"));
        // Bookmarks are not part of the browsing data that gets cleared.
        assertEquals(1, LitePal.findAll(Bookmark.class).size());
    }
}
