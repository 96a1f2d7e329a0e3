/*
 * Checks the order in which Back unwinds the browser. An open screen or the URL input closes
 * first, then a list's selection mode, then the web page history, then the home page, and finally
 * an exit confirmation appears. Helpers press Back and let the main looper settle, and they read
 * fragments by tag, page titles and the home layout's visibility from the current tab. Separate
 * tests cover the dialog used when no network is active and the activity's own exit dialog around
 * destruction.
 */
package com.dalmezo.webbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.browser.sheets.BookmarkHistoryFragment;
import app.browser.sheets.BrowserFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Each screen's Back handling and the exit dialogs. */
public class BackAndExitTest extends BrowserTestBase {

    /**
     * Returns the fragment only while it is added and not hidden. Null therefore means removed or
     * hidden, so one assertNull covers both ways a screen can close.
     */
    private Fragment shown(String tag) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isAdded() && !f.isHidden() ? f : null;
    }

    private void back() {
        activity.onBackPressed();
        idle();
    }

    private String pageTitle(BrowserFragment tab) {
        return ((TextView) tab.getView().findViewById(R.id.txt_page_title)).getText().toString();
    }

    private boolean homeShown(BrowserFragment tab) {
        return tab.getView().findViewById(R.id.home_layout).getVisibility() == View.VISIBLE;
    }

    /**
     * Clearing the active network info on the shadow ConnectivityManager makes the app see no
     * connection. The tests call this before startMain.
     */
    private void noNetwork() {
        ConnectivityManager cm = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void backClosesEachScreenThenWebPagesThenAsksToExit() throws Exception {
        String one = serve("/one", "text/html", "<html><head><title>Page one</title></head><body>1</body></html>");
        String two = serve("/two", "text/html", "<html><head><title>Page two</title></head><body>2</body></html>");
        startMain();
        BrowserFragment tab = activity.getCurrentTab();

        // Tapping the input hint hides the tab behind the URL input. Back must bring the tab back
        // and leave no other fragment added.
        tab.getView().findViewById(R.id.input_hint).performClick();
        idle();
        assertTrue(tab.isHidden());
        back();
        assertFalse(tab.isHidden());
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f.isAdded() && f != tab));

        // Each pair is an action sent to browser_fragment and the tag of the screen it opens.
        // Every screen must close on one Back and show the tab again.
        String[][] screens = {{"show_tab_manage_fragment", "TAB_MANAGE_FRAGMENT"}, {"show_settings_fragment", "settings_fragment"},
            {"show_download_fragment", "download_fragment"}, {"show_clear_data_fragment", "clear_data_fragment"}};
        for (String[] screen : screens) {
            action("browser_fragment", screen[0], null);
            assertNotNull(screen[1], shown(screen[1]));
            back();
            assertNull(screen[1], shown(screen[1]));
            assertFalse(tab.isHidden());
        }

        action("input_url_fragment", "go_url", one);
        waitFor(() -> "Page one".equals(pageTitle(tab)));
        action("input_url_fragment", "go_url", two);
        waitFor(() -> "Page two".equals(pageTitle(tab)));

        action("browser_fragment", "show_bookmark", null);
        BookmarkHistoryFragment bookmarks = (BookmarkHistoryFragment) shown("history_bookmark");
        ViewGroup list = bookmarks.getView().findViewById(R.id.bookmark_list);
        // A long press on the row at index 1 enters selection mode. The first Back only leaves
        // that mode, and the second closes the screen.
        list.getChildAt(1).performLongClick();
        idle();
        assertTrue(bookmarks.selectionMode);
        back();
        assertFalse(bookmarks.selectionMode);
        assertNotNull(shown("history_bookmark"));
        back();
        assertNull(shown("history_bookmark"));

        // With both pages loaded, Back goes from page two to page one. On page one, which has
        // nothing before it, Back shows the home layout.
        back();
        waitFor(() -> "Page one".equals(pageTitle(tab)));
        assertFalse(homeShown(tab));
        back();
        assertTrue(homeShown(tab));

        // On home, Back opens the tab's exit dialog. No closes it and keeps the activity, while
        // Yes closes it and finishes the activity.
        back();
        assertTrue(tab.exitDialog.isShowing());
        tab.exitDialog.findViewById(R.id.llNo).performClick();
        assertFalse(tab.exitDialog.isShowing());
        assertFalse(activity.isFinishing());
        back();
        assertTrue(tab.exitDialog.isShowing());
        tab.exitDialog.findViewById(R.id.llYes).performClick();
        assertFalse(tab.exitDialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutNetworkBackAsksWithTheBuiltDialog() {
        // Without a network, Back shows an AlertDialog titled EXIT. Its negative button dismisses
        // it without finishing, and its positive YES button finishes the activity.
        noNetwork();
        startMain();
        back();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("EXIT", shadowOf(dialog).getTitle().toString());
        assertEquals("Are you sure you want to close this app?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        back();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("YES", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mainActivityShowsNoExitDialogWhenDestroyed() {
        // Opens the activity's own exit dialog directly and checks both buttons. It then destroys
        // the activity and checks that the dialog is no longer showing.
        startMain();
        activity.exitDialog.show();
        activity.exitDialog.findViewById(R.id.llNo).performClick();
        assertFalse(activity.exitDialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.exitDialog.show();
        activity.exitDialog.findViewById(R.id.llYes).performClick();
        assertFalse(activity.exitDialog.isShowing());
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        idle();
        assertFalse(activity.exitDialog.isShowing());

        // A second start without a network. The null from getLatestAlertDialog means no
        // AlertDialog was shown at any point in this test, including on destruction.
        noNetwork();
        startMain();
        controller.pause().stop().destroy();
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(activity.exitDialog.isShowing());
    }
}
