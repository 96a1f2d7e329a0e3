/*
 * Covers the settings screen, opened through action(...) on top of a loaded tab. choose drives
 * each list dialog: it opens the dialog from its row, checks which item is marked, picks another
 * and expects the dialog to close; the test then reads browser_prefs, the row's summary text and
 * the live WebSettings. Switch and entry rows are clicked directly, and the intents they start are
 * read from the shadow activity's queue.
 */
package com.dalmezo.webbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.webkit.WebSettings;
import android.widget.ListView;
import android.widget.TextView;

import app.browser.sheets.BrowserFragment;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen stores its choices and opens its entries. */
public class SettingsTest extends BrowserTestBase {

    private SharedPreferences prefs() {
        return activity.getSharedPreferences("browser_prefs", Context.MODE_PRIVATE);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens a list dialog by its settings row, checks the marked item and picks another. */
    private void choose(int row, int marked, int pick) {
        // idle lets the dialog show before it is fetched as the latest dialog.
        activity.findViewById(row).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = dialog.findViewById(R.id.list_dialog_items);
        assertEquals(marked, list.getCheckedItemPosition());
        // performItemClick goes through the list's item listener as a tap would; the dialog must
        // then dismiss itself.
        shadowOf(list).performItemClick(pick);
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void listDialogsStoreTextSizeSearchEngineAndUserAgent() throws Exception {
        AtomicReference<String> agent = new AtomicReference<>();
        // The handler stores the User-Agent header of every request, so the agent can be compared
        // before and after the setting changes.
        String url = serve("/ua", "text/html", exchange -> {
            agent.set(exchange.getRequestHeaders().getFirst("User-Agent"));
            return "<html><head><title>UA</title></head></html>";
        });
        startMain();
        BrowserFragment tab = activity.getCurrentTab();
        action("browser_fragment", "go_url", url);
        waitFor(() -> tab.pageLoaded);
        // The first load must not already send the iPhone agent, or the final check would prove
        // nothing.
        assertFalse(agent.get().contains("iPhone"));
        action("browser_fragment", "show_settings_fragment", null);

        // Item 2 is marked at first and item 1 is picked; the stored value and summary become 150
        // and the open tab's text zoom follows at once.
        choose(R.id.text_size_layout, 2, 1);
        assertEquals("150", prefs().getString("text_zoom_size", null));
        assertEquals("150", text(R.id.cur_text_size));
        WebSettings settings = tab.getAgentWeb().getWebView().getSettings();
        assertEquals(150, settings.getTextZoom());

        choose(R.id.search_engine_layout, 0, 1);
        assertEquals("Bing", prefs().getString("search_engine", null));
        assertEquals("Bing", text(R.id.cur_search_engine));

        choose(R.id.user_agent_layout, 0, 1);
        assertEquals("iPhone", prefs().getString("user_agent", null));
        assertEquals("iPhone", text(R.id.cur_user_agent));

        activity.onBackPressed();
        idle();
        // Cleared so waitFor only ends once a request made after the change arrives.
        agent.set(null);
        action("browser_fragment", "go_url", url);
        waitFor(() -> agent.get() != null);
        // The agent is passed as the failure message so a mismatch shows what was sent.
        assertTrue(agent.get(), agent.get().contains("iPhone"));
    }

    @Test
    public void switchesStoreAndEntriesOpen() {
        startMain();
        BrowserFragment tab = activity.getCurrentTab();
        action("browser_fragment", "go_url", "http://127.0.0.1:1/");
        action("browser_fragment", "show_settings_fragment", null);

        activity.findViewById(R.id.ad_block_switch).performClick();
        activity.findViewById(R.id.no_picture_switch).performClick();
        activity.findViewById(R.id.location_switch).performClick();
        activity.findViewById(R.id.restore_switch).performClick();
        idle();
        // Each default is the opposite of the expected value, so a key that was never written
        // fails the check.
        assertFalse(prefs().getBoolean("ad_block", true));
        assertTrue(prefs().getBoolean("no_picture", false));
        assertTrue(prefs().getBoolean("location_access", false));
        assertTrue(prefs().getBoolean("restore_tabs", false));
        // No pictures reaches the open page's web view at once.
        assertTrue(tab.getAgentWeb().getWebView().getSettings().getBlockNetworkImage());

        activity.findViewById(R.id.share_app_layout).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com"));

        activity.findViewById(R.id.rate_app_layout).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.origin.browser.mini",
                rate.getDataString());
        // The shared link names the same store listing as the rate action.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(rate.getDataString() + "\n"));

        // A mail app is registered for the same SENDTO intent so the package manager can resolve
        // it when the feedback row is clicked.
        Intent mail = new Intent(Intent.ACTION_SENDTO);
        mail.setData(android.net.Uri.parse("mailto:feedback@browser.example"));
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(mail, mailApp);
        activity.findViewById(R.id.feedback_layout).performClick();
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("mailto:feedback@browser.example", feedback.getDataString());

        // Clicking the row only has to bring the clear button into view.
        activity.findViewById(R.id.clear_data_layout).performClick();
        idle();
        assertTrue(activity.findViewById(R.id.clear_data_button).isShown());
    }
}
