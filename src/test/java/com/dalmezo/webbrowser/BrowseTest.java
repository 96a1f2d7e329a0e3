package com.dalmezo.webbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import app.browser.sheets.BrowserFragment;

import com.dalmezo.webbrowser.models.History_uc;
import com.dalmezo.webbrowser.models.InputHistory;
import com.dalmezo.webbrowser.models.Tab;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** Job 4: browsing through the web-view wrapper, with titles, history and navigation. */
public class BrowseTest extends BrowserTestBase {

    /** Serves a page whose title is the given name and the number of requests so far. */
    private String page(String path, String title) throws Exception {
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

        action("input_url_fragment", "go_url", url);
        waitForTitle("Page one 1");

        Tab stored = g.a.b_2.c(Tab.class, tab.getTabId());
        assertEquals("Page one 1", stored.getTitle());
        assertEquals(url, stored.getUrl());
        List<History_uc> history = g.a.b_2.f(History_uc.class);
        assertEquals(1, history.size());
        assertEquals("Page one 1", history.get(0).getTitle());
        assertEquals(url, history.get(0).getUrl());
        List<InputHistory> typed = g.a.b_2.f(InputHistory.class);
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
        assertEquals(0, g.a.b_2.f(InputHistory.class).size());

        click(R.id.rl_bt_back);
        waitForTitle("Page one 2");
        click(R.id.rl_bt_forward);
        waitForTitle("Page two 2");
        click(R.id.rl_bt_back);
        waitForTitle("Page one 3");
        // No page before the first: back shows the home page, forward returns to the page.
        click(R.id.rl_bt_back);
        assertEquals(View.VISIBLE, home.getVisibility());
        click(R.id.rl_bt_forward);
        assertEquals(View.GONE, home.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_layout).getVisibility());

        click(R.id.browser_refresh);
        waitForTitle("Page one 4");

        click(R.id.rl_bt_home);
        assertEquals(View.VISIBLE, home.getVisibility());
        Tab stored = g.a.b_2.c(Tab.class, activity.getCurrentTab().getTabId());
        assertEquals("Home", stored.getTitle());
        assertEquals("", stored.getUrl());
    }

    @Test
    public void failedLoadShowsErrorPage() {
        startMain();
        BrowserFragment tab = activity.getCurrentTab();

        action("input_url_fragment", "go_url", "http://127.0.0.1:1/");
        View error = findText(activity.findViewById(R.id.web_layout),
                activity.getString(R.string.label_page_error));
        waitFor(error::isShown);
        assertFalse(tab.pageLoaded);
        assertEquals(0, g.a.b_2.f(History_uc.class).size());
    }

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
