/*
 * Loads served pages into the current tab and checks what the browser shows and stores. This
 * covers the title bar, the tab's stored row, history and typed-URL records, back, forward, home
 * and refresh, hand-off of intent links to other apps, and the error page on a failed load. Each
 * served page puts a request count in its title, so the tests can tell a fresh fetch from a page
 * that was not reloaded. waitForTitle waits until the title bar shows a given title and the tab
 * reports its page loaded.
 */
package com.dalmezo.webbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import app.browser.sheets.BrowserFragment;

import com.dalmezo.webbrowser.models.History_uc;
import com.dalmezo.webbrowser.models.InputHistory;
import com.dalmezo.webbrowser.models.Tab;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.litepal.LitePal;

/** Browsing through the web-view wrapper, with titles, history and navigation. */
public class BrowseTest extends BrowserTestBase {

    /** Serves a page whose title is the given name and the number of requests so far. */
    private String page(String path, String title) throws Exception {
        // The counter is kept per page, so each request to this path bumps its own number: the
        // first load titles it "Page one 1" and a reload "Page one 2".
        AtomicInteger count = new AtomicInteger();
        return serve(path, "text/html",
                exchange -> "<html><head><title>" + title + " " + count.incrementAndGet() + "</title></head></html>");
    }

    private String shownTitle() {
        return ((TextView) activity.findViewById(R.id.txt_page_title)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void waitForTitle(String title) {
        waitFor(() -> title.equals(shownTitle()) && activity.getCurrentTab().pageLoaded);
    }

    @Test
    public void pageTitleShownAndStoredWithHistory() throws Exception {
        String url = page("/one", "Page one");
        startMain();
        BrowserFragment tab = activity.getCurrentTab();

        // A URL sent to the input fragment counts as typed. The tab row, one history entry and one
        // typed-URL entry all take the page's title, and the typed entry stores the address
        // without its /one path.
        action("input_url_fragment", "go_url", url);
        waitForTitle("Page one 1");

        Tab stored = LitePal.find(Tab.class, tab.getTabId());
        assertEquals("Page one 1", stored.getTitle());
        assertEquals(url, stored.getUrl());
        List<History_uc> history = LitePal.findAll(History_uc.class);
        assertEquals(1, history.size());
        assertEquals("Page one 1", history.get(0).getTitle());
        assertEquals(url, history.get(0).getUrl());
        List<InputHistory> typed = LitePal.findAll(InputHistory.class);
        assertEquals(1, typed.size());
        assertEquals(url.replace("/one", ""), typed.get(0).getUrl());
        assertEquals("Page one 1", typed.get(0).getTitle());
    }

    @Test
    public void backForwardHomeAndRefresh() throws Exception {
        String one = page("/one", "Page one");
        String two = page("/two", "Page two");
        startMain();
        View home = activity.findViewById(R.id.home_layout);

        action("browser_fragment", "go_url", one);
        waitForTitle("Page one 1");
        action("browser_fragment", "go_url", two);
        waitForTitle("Page two 1");
        // A link opened from a page is not typed, so input history stays empty.
        assertEquals(0, LitePal.findAll(InputHistory.class).size());

        // Back and forward each fetch the page again, so the titles run one 1, two 1, then one 2,
        // two 2 and one 3.
        click(R.id.rl_bt_back);
        waitForTitle("Page one 2");
        click(R.id.rl_bt_forward);
        waitForTitle("Page two 2");
        click(R.id.rl_bt_back);
        waitForTitle("Page one 3");
        // No page before the first: back shows the home page, forward returns to the page.
        click(R.id.rl_bt_back);
        assertEquals(View.VISIBLE, home.getVisibility());
        // Forward from home only hides the home layout again. No title is awaited, and the count
        // stays at 3 until refresh loads "Page one 4".
        click(R.id.rl_bt_forward);
        assertEquals(View.GONE, home.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_layout).getVisibility());

        click(R.id.browser_refresh);
        waitForTitle("Page one 4");

        // Home resets the tab's stored row to the title "Home" and an empty URL.
        click(R.id.rl_bt_home);
        assertEquals(View.VISIBLE, home.getVisibility());
        Tab stored = LitePal.find(Tab.class, activity.getCurrentTab().getTabId());
        assertEquals("Home", stored.getTitle());
        assertEquals("", stored.getUrl());
    }

    @Test
    public void intentLinkOpensOnlyBrowsableActivities() throws Exception {
        startMain();
        action("input_url_fragment", "go_url", page("/one", "Page one"));
        waitForTitle("Page one 1");
        WebView web = activity.getCurrentTab().getAgentWeb().getWebView();
        // The page follows an intent: link; the WebView asks its client, which hands it to another app.
        Uri link = Uri.parse("intent://scan/#Intent;scheme=zxing;package=com.google.zxing.client.android;end");
        // The proxy answers every call with the link, which suits getUrl, the method of
        // WebResourceRequest that returns a Uri.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> link);
        // Returning true means the client took the URL from the WebView. The started intent
        // carries the link's scheme and path as its data and the browsable category, with no
        // component or selector.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("zxing://scan/", started.getDataString());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(started.getComponent());
        assertNull(started.getSelector());
    }

    @Test
    public void failedLoadShowsErrorPage() {
        startMain();
        BrowserFragment tab = activity.getCurrentTab();

        // The test serves nothing at this address, so the load fails. The tab must show the
        // page-error string, leave pageLoaded false and record no history.
        action("input_url_fragment", "go_url", "http://127.0.0.1:1/");
        View error = findText(activity.findViewById(R.id.web_layout),
                activity.getString(R.string.label_page_error));
        waitFor(error::isShown);
        assertFalse(tab.pageLoaded);
        assertEquals(0, LitePal.findAll(History_uc.class).size());
    }

    /**
     * Searches depth-first for the first TextView whose text equals the given string and returns
     * null when none matches. contentEquals compares any CharSequence, including styled text.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
