/*
 * Drives the tab manager on top of the main activity: openTabs clicks the tabs button in the
 * current tab's view, cards reads the RecyclerView of tab cards, and card finds one by its title.
 * Each check compares three records of the same state: the activity's tab list and current index,
 * the current_tab integer in browser_prefs, and the Tab rows in LitePal. The tests cover adding,
 * switching, closing and clearing tabs, the limit of ten, restoring tabs on the next launch, and
 * scrolling the card list by touch.
 */
package com.dalmezo.webbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.browser.sheets.BrowserFragment;

import com.dalmezo.webbrowser.models.Tab;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.shadows.ShadowToast;

/** The tab manager, and the rules of closing tabs. */
public class TabsTest extends BrowserTestBase {

    private static final String PAGE = "<html><head><title>Alpha</title></head><body>a</body></html>";

    private void openTabs() {
        activity.getCurrentTab().getView().findViewById(R.id.fl_bt_tabs).performClick();
        idle();
    }

    /**
     * A tab counts as shown only while its fragment is attached and its view and every ancestor
     * are visible; isAdded is checked first because a detached tab may have no view.
     */
    private static boolean shown(BrowserFragment tab) {
        return tab.isAdded() && tab.getView().isShown();
    }

    private RecyclerView cards() {
        return activity.findViewById(R.id.tab_list);
    }

    /**
     * Only laid-out children are searched, so the card must be on screen; a missing title fails
     * the test with that title in the message.
     */
    private View card(String title) {
        RecyclerView list = cards();
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            if (title.equals(((TextView) card.findViewById(R.id.tab_item_title)).getText().toString())) {
                return card;
            }
        }
        throw new AssertionError("no card " + title);
    }

    private int storedCurrentTab() {
        // -1 as default means a missing key never equals a real index.
        return activity.getSharedPreferences("browser_prefs", Context.MODE_PRIVATE).getInt("current_tab", -1);
    }

    private BrowserFragment loadAlpha() throws Exception {
        String url = serve("/alpha", "text/html", PAGE);
        BrowserFragment tab = activity.getCurrentTab();
        action("input_url_fragment", "go_url", url);
        // Waits for the title too, so later card lookups by Alpha find it.
        waitFor(() -> tab.pageLoaded && "Alpha".equals(tab.getTitle()));
        return tab;
    }

    @Test
    public void tabManagerListsSwitchesAddsClosesAndClears() throws Exception {
        startMain();
        BrowserFragment alpha = loadAlpha();
        openTabs();
        assertEquals(1, cards().getChildCount());
        assertNotNull(((ImageView) card("Alpha").findViewById(R.id.tab_item_thumbnail)).getDrawable());

        activity.findViewById(R.id.tabs_add).performClick();
        idle();
        assertEquals(2, activity.getTabs().size());
        BrowserFragment added = activity.getCurrentTab();
        // Adding makes the new tab current and hides the old one, and each tab has its own row.
        assertTrue(added != alpha && shown(added) && !shown(alpha));
        assertEquals(2, LitePal.findAll(Tab.class).size());

        openTabs();
        assertEquals(2, cards().getChildCount());
        card("Alpha").performClick();
        idle();
        assertSame(alpha, activity.getCurrentTab());
        assertTrue(shown(alpha) && !shown(added));
        assertEquals(activity.getTabs().indexOf(alpha), storedCurrentTab());
        openTabs();
        activity.onBackPressed();   // Back leaves the tab manager for the same tab
        idle();
        assertTrue(shown(alpha) && !shown(added));

        openTabs();
        // Closing the added tab's card leaves Alpha as the only tab and the only row.
        card("New tab").findViewById(R.id.tab_item_remove).performClick();
        idle();
        assertEquals(1, cards().getChildCount());
        assertEquals(1, activity.getTabs().size());
        assertEquals(1, LitePal.findAll(Tab.class).size());
        assertEquals("Alpha", LitePal.findAll(Tab.class).get(0).getTitle());

        // Trash clears every tab and opens one fresh tab, so the count stays 1 while Alpha is gone
        // and the single row is the new tab.
        activity.findViewById(R.id.tabs_trash).performClick();
        idle();
        assertEquals(1, activity.getTabs().size());
        assertFalse(activity.getTabs().contains(alpha));
        assertTrue(shown(activity.getCurrentTab()));
        assertEquals("New tab", LitePal.findAll(Tab.class).get(0).getTitle());
        assertEquals(1, LitePal.findAll(Tab.class).size());
    }

    @Test
    public void tabsComeBackOnNextLaunchWhenRestoreIsOn() throws Exception {
        startMain();
        BrowserFragment alpha = loadAlpha();
        String url = alpha.getCurrentUrl();
        openTabs();
        activity.findViewById(R.id.tabs_add).performClick();
        idle();
        // Ids are taken now so the restored tabs can be matched by id, not by object, after the
        // activity is rebuilt.
        long alphaId = alpha.getTabId();
        long addedId = activity.getCurrentTab().getTabId();
        // The settings screen is opened from the bottom dialog to switch restore on before the
        // activity is destroyed.
        action("bottom_dialog_fragment", "show_settings_fragment", null);
        activity.findViewById(R.id.restore_switch).performClick();
        idle();

        controller.pause().stop().destroy();
        startMain();
        assertEquals(2, activity.getTabs().size());
        BrowserFragment restored = activity.getTabs().get(0);
        assertEquals(alphaId, restored.getTabId());
        assertEquals(addedId, activity.getTabs().get(1).getTabId());
        waitFor(() -> restored.pageLoaded && "Alpha".equals(restored.getTitle()));
        assertEquals(url, restored.getCurrentUrl());
        assertTrue(shown(activity.getCurrentTab()));
        assertEquals(2, LitePal.findAll(Tab.class).size());

        // A second restart must find the same two rows, so restoring does not write the tabs again
        // as new rows.
        controller.pause().stop().destroy();
        startMain();
        assertEquals(2, activity.getTabs().size());
        assertEquals(2, LitePal.findAll(Tab.class).size());
    }

    /** Drags a finger over the view from one height to another, in steps, as a person does. */
    private void drag(View view, float fromY, float toY) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Moves are spaced evenly, 10 ms apart; from 780 to 20, say, each of the ten steps is
            // -76 px, and the up event comes 10 ms after the last move.
            float y = fromY + (toY - fromY) * i / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, 50, toY, 0));
        idle();
    }

    @Test
    public void tabListDragsWithinItsCardsToTheTenthTab() {
        startMain();
        // Nine adds on top of the first tab make ten.
        for (int i = 1; i < 10; i++) {
            openTabs();
            activity.findViewById(R.id.tabs_add).performClick();
            idle();
        }
        // Card 0 is the newest tab, the last in the activity's list, so it becomes current before
        // the list is reopened.
        cards().getChildAt(0).performClick();
        idle();
        openTabs();
        RecyclerView list = cards();
        // Child 9 is the oldest tab, index 0, laid out below the list's visible height.
        View tenth = list.getChildAt(9);
        assertTrue("tenth card off screen", tenth.getTop() >= list.getHeight());

        // Five upward drags overshoot the content, so the scroll must clamp at its end.
        for (int i = 0; i < 5; i++) {
            drag(list, list.getHeight() - 20, 20);
        }
        int margin = ((ViewGroup.MarginLayoutParams) tenth.getLayoutParams()).bottomMargin;
        // The end is where the tenth card's bottom, its bottom margin and the list's bottom
        // padding meet the list's bottom edge: bottom 1500, margin 8, padding 16 and height 1200,
        // for example, give 324.
        assertEquals(tenth.getBottom() + margin + list.getPaddingBottom() - list.getHeight(), list.getScrollY());
        float x = (tenth.getLeft() + tenth.getRight()) / 2f;
        // The tap point is the card's centre in the list's own coordinates, so the scroll offset
        // is taken off the layout position.
        float y = (tenth.getTop() + tenth.getBottom()) / 2f - list.getScrollY();
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        assertCurrent(activity.getTabs().get(0), 0);
        assertTrue(shown(activity.getCurrentTab()));

        openTabs();
        // Two downward drags bring the list back to the top, and it must not scroll past it.
        drag(cards(), 20, cards().getHeight() - 20);
        drag(cards(), 20, cards().getHeight() - 20);
        assertEquals(0, cards().getScrollY());
    }

    private void closeCard(int position) {
        cards().getChildAt(position).findViewById(R.id.tab_item_remove).performClick();
        idle();
    }

    private void assertCurrent(BrowserFragment expected, int index) {
        assertSame(expected, activity.getCurrentTab());
        assertEquals(index, activity.getCurrentTabIndex());
        assertEquals(index, storedCurrentTab());
    }

    @Test
    public void addStopsAtTenAndClosingMovesTheCurrentTab() {
        startMain();
        // Ten adds from one tab: the first nine reach ten tabs and the tenth is refused with a
        // toast.
        for (int i = 1; i <= 10; i++) {
            openTabs();
            activity.findViewById(R.id.tabs_add).performClick();
            idle();
        }
        assertEquals("tabs limit 10", ShadowToast.getTextOfLatestToast());
        assertEquals(10, activity.getTabs().size());
        assertEquals(10, LitePal.findAll(Tab.class).size());

        // The cards show the tabs newest first (card p is tab size - 1 - p); the activity's tab
        // order stays, and the current tab is the one at its index.
        List<BrowserFragment> cards = new ArrayList<>(activity.getTabs());
        // Card 5 of ten is tab 10 - 1 - 5 = 4.
        cards().getChildAt(5).performClick();
        idle();
        openTabs();
        assertEquals(cards, activity.getTabs());
        assertCurrent(cards.get(4), 4);
        closeCard(5);   // the current tab: the last tab becomes current
        assertCurrent(cards.get(9), 8);
        assertEquals(9, LitePal.findAll(Tab.class).size());
        // The closed tab's row is gone under its own id.
        assertEquals(null, LitePal.find(Tab.class, cards.get(4).getTabId()));
        closeCard(8);   // the first tab, before the current one: the same tab stays current
        // With nine tabs card 8 is tab 0; removing a tab before the current one shifts its index
        // from 8 to 7.
        assertCurrent(cards.get(9), 7);

        // Eight tabs: card 6 is tab 1, which becomes current; the snapshot below is taken after
        // that.
        cards().getChildAt(6).performClick();
        idle();
        openTabs();
        cards = new ArrayList<>(activity.getTabs());
        // Card 2 of eight is tab 5, after the current tab 1.
        closeCard(2);   // a tab after the current one: the same tab stays current
        assertCurrent(cards.get(1), 1);
        // Seven tabs: card 6 is tab 0, before the current tab, so the current index falls from 1
        // to 0.
        closeCard(6);
        assertCurrent(cards.get(1), 0);
        // Six tabs: card 2 is tab 3.
        closeCard(2);   // with the first tab current, it stays current
        assertCurrent(cards.get(1), 0);
        assertEquals(5, cards().getChildCount());
        assertEquals(5, LitePal.findAll(Tab.class).size());

        while (activity.getTabs().size() > 1) {
            closeCard(0);
        }
        BrowserFragment last = activity.getCurrentTab();
        closeCard(0);   // the only tab: all tabs are cleared and a new one is opened
        assertEquals(1, activity.getTabs().size());
        assertTrue(activity.getCurrentTab() != last && shown(activity.getCurrentTab()));
        // The fresh tab's id matches the only remaining row, so the old rows were removed and one
        // new row written.
        assertEquals(activity.getCurrentTab().getTabId(), (long) LitePal.findAll(Tab.class).get(0).getId());
        assertEquals(1, LitePal.findAll(Tab.class).size());
    }
}
