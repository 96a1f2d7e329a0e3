/*
 * Robolectric tests of the host-based ad blocker. The first serves a page from a local test server
 * and adds that server's host to the block list. It checks that loading the page gives an empty
 * response without reaching the server, and checks how the web view client intercepts listed,
 * subdomain and unlisted addresses. It then turns ad blocking off in settings and confirms that
 * the page really loads. The second test checks HostBlocker.isBlocked's matching rules directly
 * against the bundled host list.
 */
package com.dalmezo.webbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.browser.sheets.BrowserFragment;
import app.util.HostBlocker;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** Listed hosts and their subdomains are answered empty unless the setting is off. */
public class AdBlockTest extends BrowserTestBase {

    /**
     * Reads the title bar, which tells a real page from an empty answer in the assertions.
     */
    private String shownTitle() {
        return ((TextView) activity.findViewById(R.id.txt_page_title)).getText().toString();
    }

    @Test
    public void listedHostsAnsweredEmptyUntilSettingTurnedOff() throws Exception {
        // Counts requests to the served page, so the test can show that the blocked load never
        // reached the server and the later load reached it exactly once.
        AtomicInteger requests = new AtomicInteger();
        String url = serve("/ad", "text/html", exchange -> {
            requests.incrementAndGet();
            return "<html><head><title>Ad page</title></head></html>";
        });
        startMain();
        BrowserFragment tab = activity.getCurrentTab();
        // Waits until a host from the bundled list is blocked, using it as a sign that the list
        // has loaded before the local host is added.
        waitFor(() -> HostBlocker.isBlocked("http://popads.net/"));

        blockedHosts().add("127.0.0.1");
        // The finally block removes the added host even when waiting fails, so it doesn't stay on
        // the list after this step.
        try {
            action("browser_fragment", "go_url", url);
            waitFor(() -> tab.pageLoaded);
        } finally {
            blockedHosts().remove("127.0.0.1");
        }
        // The empty answer has no title, so the address stands for it; the server was never asked.
        assertEquals(url, shownTitle());
        assertEquals(0, requests.get());
        WebView webView = tab.getAgentWeb().getWebView();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        WebResourceResponse listed = client.shouldInterceptRequest(webView, "https://googlesyndication.com/ads.js");
        // An available() of 0 shows that the intercepted response has an empty body.
        assertEquals(0, listed.getData().available());
        // A subdomain of a listed host is intercepted too.
        assertNotNull(client.shouldInterceptRequest(webView, "https://ads.doubleclick.net/pixel.gif"));
        // Null means no interception, so the web view fetches the unlisted address normally.
        assertNull(client.shouldInterceptRequest(webView, url + "/other"));

        // Settings: ad block off; the page now comes from the server.
        action("browser_fragment", "show_settings_fragment", null);
        activity.findViewById(R.id.ad_block_switch).performClick();
        // Back closes the settings screen, and idle lets that finish before the refresh is tapped.
        activity.onBackPressed();
        idle();
        activity.findViewById(R.id.browser_refresh).performClick();
        waitFor(() -> "Ad page".equals(shownTitle()));
        assertEquals(1, requests.get());
        // With blocking off, the client no longer intercepts even a listed host.
        assertNull(client.shouldInterceptRequest(webView, "https://ads.doubleclick.net/pixel.gif"));
    }

    @Test
    public void domainMatching() throws Exception {
        startMain();
        // Loads the bundled list in this call, so the checks below run against it.
        HostBlocker.loadHostsFromAssets(activity);
        assertTrue(HostBlocker.isBlocked("https://doubleclick.net/x"));
        assertTrue(HostBlocker.isBlocked("https://a.b.doubleclick.net/x?y=1"));
        // Matching goes by whole labels: a name that merely ends in the listed text, or the listed
        // name followed by another domain, is not blocked.
        assertFalse(HostBlocker.isBlocked("https://notdoubleclick.net/"));
        assertFalse(HostBlocker.isBlocked("https://doubleclick.net.example.org/"));
        // A string with no scheme, or one that is not a URL at all, is not blocked.
        assertFalse(HostBlocker.isBlocked("doubleclick.net"));
        assertFalse(HostBlocker.isBlocked("not a url"));
    }
}
