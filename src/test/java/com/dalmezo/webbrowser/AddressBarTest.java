/*
 * Robolectric tests of the address bar screen. The first blocks the search hosts so that searches
 * load empty, then types a served address and two search phrases. It checks the loaded URL, the
 * chosen engine's query format and encoding, and that only the typed site lands in input history.
 * The second seeds three input history rows with different times and walks the list: its order,
 * its reload when shown again, copy and delete from the long-press popup, opening an entry, and
 * clearing everything.
 */
package com.dalmezo.webbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.browser.sheets.BrowserFragment;
import app.browser.sheets.InputUrlFragment;
import app.util.HostBlocker;

import com.dalmezo.webbrowser.models.InputHistory;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.litepal.LitePal;

/** The address bar opens typed URLs, searches other text, and lists its input history. */
public class AddressBarTest extends BrowserTestBase {

    /**
     * Tapping the hint opens the address bar screen; idle is called so the screen is up before its
     * views are read.
     */
    private void openAddressBar() {
        activity.findViewById(R.id.input_hint).performClick();
        idle();
    }

    /**
     * Fills the URL field and taps the search control, which either opens the text as an address
     * or searches for it.
     */
    private void type(String text) {
        ((EditText) activity.findViewById(R.id.edt_url)).setText(text);
        activity.findViewById(R.id.ll_search).performClick();
        idle();
    }

    /**
     * Finds the screen by type among the activity's fragments, and fails the test when it is not
     * shown.
     */
    private InputUrlFragment addressBar() {
        for (Object f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof InputUrlFragment) {
                return (InputUrlFragment) f;
            }
        }
        throw new AssertionError("address bar not shown");
    }

    @Test
    public void typedUrlOpensAndOtherTextSearchesWithChosenEngine() throws Exception {
        String url = serve("/typed", "text/html", "<html><head><title>Typed page</title></head></html>");
        startMain();
        BrowserFragment tab = activity.getCurrentTab();
        // Search pages are answered empty by the ad blocker, so nothing leaves this machine.
        waitFor(() -> HostBlocker.isBlocked("http://popads.net/"));
        List<String> engines = Arrays.asList("google.com", "bing.com", "yahoo.com", "duckduckgo.com", "baidu.com", "yandex.ru");
        blockedHosts().addAll(engines);
        try {
            openAddressBar();
            // Drops the scheme, so the test shows that a bare host, port and path are opened as an
            // http URL.
            type(url.substring("http://".length()));
            waitFor(() -> tab.pageLoaded);
            assertEquals(url, tab.getAgentWeb().getWebView().getUrl());
            assertEquals("Typed page", ((TextView) activity.findViewById(R.id.txt_page_title)).getText().toString());

            // commit writes synchronously, so the next search already finds Bing set as the
            // engine.
            activity.getSharedPreferences("browser_prefs", Context.MODE_PRIVATE).edit()
                    .putString("search_engine", "Bing").commit();
            // pageLoaded is reset before each load, so waitFor waits for the new page and not the
            // previous one.
            tab.pageLoaded = false;
            openAddressBar();
            type("hello");
            waitFor(() -> tab.pageLoaded);
            // The phrase is sent as the q parameter of the engine's search path.
            assertEquals("https://bing.com/search?q=hello", tab.getAgentWeb().getWebView().getUrl());
            tab.pageLoaded = false;
            openAddressBar();
            type("fish & chips #1");
            waitFor(() -> tab.pageLoaded);
            // Reading q back through Uri.parse checks that the space, ampersand and hash survive
            // encoding; left unencoded, the & would split the parameter and the # would start a
            // fragment.
            assertEquals("fish & chips #1", Uri.parse(tab.getAgentWeb().getWebView().getUrl()).getQueryParameter("q"));
        } finally {
            blockedHosts().removeAll(engines);
        }
        // Only the typed site went to input history, not the search engine's host.
        List<InputHistory> typed = LitePal.findAll(InputHistory.class);
        assertEquals(1, typed.size());
        // The stored url is the served address with its "/typed" path cut off, so history keeps
        // the site and not the page.
        assertEquals(url.substring(0, url.length() - "/typed".length()), typed.get(0).getUrl());
    }

    @Test
    public void historyListsNewestFirstOpensCopiesDeletesAndClears() throws Exception {
        String url = serve("/old", "text/html", "<html><head><title>Old</title></head></html>");
        // The times 1000, 2000 and 3000 ms fix the order; only the first entry points at the
        // served page, and the other two use port 1, which this test does not serve.
        saveInput("Old", url, 1000L);
        saveInput("Middle", "http://127.0.0.1:1/middle", 2000L);
        saveInput("New", "http://127.0.0.1:1/new", 3000L);
        startMain();

        openAddressBar();
        ListView list = activity.findViewById(R.id.input_url_history);
        // populateItems lays out the adapter's rows so that getChildAt can reach them.
        shadowOf(list).populateItems();
        assertEquals(3, list.getChildCount());
        assertEquals("New", title(list, 0));
        assertEquals("Middle", title(list, 1));
        assertEquals("Old", title(list, 2));
        // Hidden and shown again, the screen lists the history anew.
        activity.getSupportFragmentManager().beginTransaction().hide(addressBar()).commit();
        idle();
        activity.getSupportFragmentManager().beginTransaction().show(addressBar()).commit();
        idle();
        shadowOf(list).populateItems();
        assertEquals(3, list.getChildCount());
        assertEquals("New", title(list, 0));

        // Long press, copy the link.
        longPress(list, 0);
        // The popup is read straight off the fragment's field; its copy item puts the entry's url
        // on the clipboard as a URI item.
        addressBar().deletePopupWindow.getContentView().findViewById(R.id.popup_copy_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://127.0.0.1:1/new", clipboard.getPrimaryClip().getItemAt(0).getUri().toString());

        // Long press, delete.
        longPress(list, 1);
        // After the copy, row 1 is still Middle, so this deletes Middle.
        addressBar().deletePopupWindow.getContentView().findViewById(R.id.popup_delete).performClick();
        shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());
        // With Middle gone, Old moves up from index 2 to 1, and its database row is also gone.
        assertEquals("Old", title(list, 1));
        assertNull(LitePal.where("title=?", "Middle").findFirst(InputHistory.class));

        // Tap opens the entry.
        BrowserFragment tab = activity.getCurrentTab();
        // Index 1 is now Old, the only entry backed by the served page, so the tab must load that
        // URL.
        assertTrue(list.performItemClick(list.getChildAt(1), 1, 1));
        idle();
        waitFor(() -> tab.pageLoaded);
        assertEquals(url, tab.getAgentWeb().getWebView().getUrl());

        // The trash clears everything.
        openAddressBar();
        list = activity.findViewById(R.id.input_url_history);
        activity.findViewById(R.id.input_url_clear_history).performClick();
        shadowOf(list).populateItems();
        assertEquals(0, list.getChildCount());
        // Clearing empties the list and the table and also hides the layout that holds the clear
        // control.
        assertEquals(View.GONE, activity.findViewById(R.id.input_url_clear_layout).getVisibility());
        assertEquals(0, LitePal.findAll(InputHistory.class).size());
    }

    /**
     * Saves straight to the database before startMain, so the screen finds these rows when it
     * first lists history.
     */
    private static void saveInput(String title, String url, long time) {
        InputHistory entry = new InputHistory();
        entry.setTitle(title);
        entry.setUrl(url);
        entry.setCreatedAt(new Date(time));
        entry.save();
    }

    private static String title(ListView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.history_title)).getText().toString();
    }

    private void longPress(ListView list, int i) {
        // Calls the long-click listener directly, with the row index as both position and id, then
        // idles so the popup is ready to be read.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i), i, i);
        idle();
    }
}
