/*
 * Seeds history and bookmark rows through LitePal, opens the bookmarks-and-history screen and
 * checks its two pages. Page 0 lists history newest first, with a day title row for each date, and
 * page 1 lists bookmarks without titles. Helpers reach the screen by its tag, a page by its index
 * among the ViewPager's children, a tab through the tab bar's first child, and a row by its
 * RecyclerView child index, so row numbers count title rows too. The tests open an entry, edit a
 * bookmark, select rows by long press and checkboxes, delete them after confirming, and press Back
 * to leave selection mode and the screen.
 */
package com.dalmezo.webbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.browser.sheets.BrowserFragment;

import com.dalmezo.webbrowser.models.Bookmark;
import com.dalmezo.webbrowser.models.History_uc;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.shadows.ShadowAlertDialog;

/** The bookmarks and history screen, and its deletion of selected rows with day titles. */
public class BookmarkHistoryTest extends BrowserTestBase {

    /**
     * One day in milliseconds, 86,400,000. The 1000L makes the product a long, so daysAgo * DAY is
     * computed in long arithmetic.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /** Noon today, so that times a few minutes around it stay on the same date. */
    private static final long NOON = java.time.LocalDate.now().atTime(12, 0)
            .atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();

    /**
     * Each entry is dated daysAgo days before NOON, minus as many minutes as the char code of the
     * title's first letter. Entries on the same day are therefore ordered by letter: "b" (98) sits
     * 98 minutes before noon and "c" (99) sits 99, so "b" is newer and listed first. save() writes
     * the row at once.
     */
    static History_uc history(String title, String url, int daysAgo) {
        History_uc h = new History_uc();
        h.setTitle(title);
        h.setUrl(url);
        h.setCreatedAt(new Date(NOON - daysAgo * DAY - title.charAt(0) * 60000L));
        h.save();
        return h;
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentByTag("history_bookmark");
    }

    /**
     * The ViewPager's child index is used as the page index: 0 for history and 1 for bookmarks.
     */
    private View page(int i) {
        return ((ViewPager) screen().getView().findViewById(R.id.bookmark_viewpager)).getChildAt(i);
    }

    /**
     * Tab views are the children of the tab bar's first child, so tab(1) is the bookmarks tab.
     */
    private View tab(int i) {
        return ((ViewGroup) ((ViewGroup) screen().getView().findViewById(R.id.bookmark_tab)).getChildAt(0)).getChildAt(i);
    }

    private View row(int page, int i) {
        return ((RecyclerView) page(page).findViewById(R.id.bookmark_list)).getChildAt(i);
    }

    /**
     * Counts the RecyclerView's current child views, which are the rows laid out, title rows
     * included.
     */
    private int rowCount(int page) {
        return ((RecyclerView) page(page).findViewById(R.id.bookmark_list)).getChildCount();
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void click(View view) {
        view.performClick();
        idle();
    }

    /**
     * Presses the page's delete button and confirms with the positive button of the latest
     * AlertDialog. Callers check the result after the idle that follows.
     */
    private void confirmDelete(int page) {
        click(page(page).findViewById(R.id.delete_bookmark));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void opensEntriesShowsDaysSelectsEditsAndDeletes() throws Exception {
        startMain();
        String url = serve("/today", "text/html", "<html><head><title>Today</title></head><body>t</body></html>");
        history("Old", "http://127.0.0.1:1/old", 2);
        history("Today", url, 0);
        Bookmark bookmark = new Bookmark();
        bookmark.setTitle("Bm");
        bookmark.setUrl("http://127.0.0.1:1/bm");
        bookmark.setCreatedAt(new Date());
        bookmark.save();

        action("bottom_dialog_fragment", "show_bookmark", null);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Four rows appear: today's title, "Today", the title for two days back, then "Old". The
        // bookmark is on the other page.
        assertEquals(4, rowCount(0));
        assertEquals(day.format(new Date(NOON)), text(row(0, 0), R.id.section_title));
        assertEquals("Today", text(row(0, 1), R.id.bookmark_title));
        assertEquals(day.format(new Date(NOON - 2 * DAY)), text(row(0, 2), R.id.section_title));
        assertEquals("Old", text(row(0, 3), R.id.bookmark_title));
        // Opening a history row closes the screen and loads its URL in the current tab.
        click(row(0, 1));
        assertNull(screen());
        BrowserFragment tab = activity.getCurrentTab();
        assertEquals(url, tab.getCurrentUrl());
        waitFor(() -> tab.pageLoaded);

        action("bottom_dialog_fragment", "show_bookmark", null);
        click(tab(1));
        assertTrue(page(1).isShown());
        assertEquals(1, rowCount(1));
        // A long press enters selection mode and shows checkboxes but selects nothing, hence "None
        // selected". The delete button then reads "Delete".
        assertTrue(row(1, 0).performLongClick());
        idle();
        assertEquals(View.VISIBLE, row(1, 0).findViewById(R.id.checkbox).getVisibility());
        assertEquals("None selected", text(screen().getView(), R.id.common_toolbar_title));
        assertEquals("Delete", text(page(1), R.id.delete_bookmark));

        click(row(1, 0).findViewById(R.id.bookmark_edit));
        DialogFragment edit = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("edit_bookmark_fragment");
        TextView name = edit.getView().findViewById(R.id.edt_site_name);
        TextView address = edit.getView().findViewById(R.id.edt_site_url);
        // An empty name is refused with an error on its field, and the stored title stays "Bm".
        name.setText("");
        click(edit.getView().findViewById(R.id.confirm));
        assertEquals("Name is required",
                ((TextInputLayout) edit.getView().findViewById(R.id.edt_name_layout)).getError().toString());
        assertEquals("Bm", LitePal.find(Bookmark.class, bookmark.getId()).getTitle());
        name.setText("Renamed");
        address.setText("127.0.0.1:1/new");
        click(edit.getView().findViewById(R.id.confirm));
        assertTrue(!edit.isAdded());
        Bookmark stored = LitePal.find(Bookmark.class, bookmark.getId());
        assertEquals("Renamed", stored.getTitle());
        assertEquals("http://127.0.0.1:1/new", stored.getUrl());
        assertEquals("Renamed", text(row(1, 0), R.id.bookmark_title));
        assertEquals(View.GONE, row(1, 0).findViewById(R.id.checkbox).getVisibility());

        row(1, 0).performLongClick();
        idle();
        // The edit ended selection mode, so the row is long-pressed again. Clicking its checkbox
        // then makes the count "1 selected".
        click(row(1, 0).findViewById(R.id.checkbox));
        assertEquals("1 selected", text(screen().getView(), R.id.common_toolbar_title));
        confirmDelete(1);
        assertEquals(0, LitePal.findAll(Bookmark.class).size());
        assertEquals(View.VISIBLE, page(1).findViewById(R.id.no_item_layout).getVisibility());

        click(tab(0));
        // With no history row checked, confirming the delete on page 0 removes every history entry
        // and shows the empty layout.
        confirmDelete(0);
        assertEquals(0, LitePal.findAll(History_uc.class).size());
        assertEquals(View.VISIBLE, page(0).findViewById(R.id.no_item_layout).getVisibility());
        activity.onBackPressed();   // leaves the selection mode that the bookmark delete kept
        idle();
        assertTrue(screen().isAdded());
        activity.onBackPressed();
        idle();
        assertNull(screen());
    }

    /**
     * Renders the visible rows as one string: a title row as "#" plus its date, and an entry as
     * its title. A whole list can then be compared in one assertion.
     */
    private String rows(int page) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rowCount(page); i++) {
            View title = row(page, i).findViewById(R.id.section_title);
            out.append(title != null ? "#" + ((TextView) title).getText() : text(row(page, i), R.id.bookmark_title)).append(' ');
        }
        return out.toString().trim();
    }

    /**
     * Long-presses the first given row to enter selection mode, which checks nothing by itself. It
     * then clicks each listed row's checkbox and confirms. Positions are child indexes, title rows
     * included.
     */
    private void deleteChecked(int page, int... positions) {
        row(page, positions[0]).performLongClick();
        idle();
        for (int position : positions) {
            click(row(page, position).findViewById(R.id.checkbox));
        }
        confirmDelete(page);
    }

    /**
     * Builds the "#" date string that rows() gives the title row for the day daysAgo days before
     * NOON.
     */
    private static String day(int daysAgo) {
        return "#" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(NOON - daysAgo * DAY));
    }

    @Test
    public void deletingSelectedRowsDropsTheDayTitlesLeftEmpty() {
        startMain();
        history("f", "http://127.0.0.1:1/f", 3);
        history("e", "http://127.0.0.1:1/e", 2);
        history("c", "http://127.0.0.1:1/c", 1);
        history("b", "http://127.0.0.1:1/b", 1);
        history("a", "http://127.0.0.1:1/a", 0);
        for (int i = 0; i < 3; i++) {
            Bookmark bookmark = new Bookmark();
            bookmark.setTitle("m" + i);
            bookmark.setCreatedAt(new Date(NOON - i * DAY));
            bookmark.save();
        }
        action("bottom_dialog_fragment", "show_bookmark", null);
        // Child indexes here are 0 #day0, 1 a, 2 #day1, 3 b, 4 c, 5 #day2, 6 e, 7 #day3, 8 f.
        // Bookmarks are dated i days back, so m0 is the newest.
        assertEquals(day(0) + " a " + day(1) + " b c " + day(2) + " e " + day(3) + " f", rows(0));

        deleteChecked(0, 3, 6);   // b, and e, the only row of its day
        // After this delete the list is #day0 a #day1 c #day3 f, so a, c and f sit at indexes 1, 3
        // and 5 for the next delete.
        assertEquals(day(0) + " a " + day(1) + " c " + day(3) + " f", rows(0));
        assertEquals(3, LitePal.findAll(History_uc.class).size());
        assertEquals(View.GONE, row(0, 1).findViewById(R.id.checkbox).getVisibility());
        assertEquals("Delete all", text(page(0), R.id.delete_bookmark));   // a later press deletes all
        deleteChecked(0, 1, 3, 5);   // every row: the titles go too, the last day's title first
        assertEquals("", rows(0));
        assertEquals(0, LitePal.findAll(History_uc.class).size());
        assertEquals(View.VISIBLE, page(0).findViewById(R.id.no_item_layout).getVisibility());

        click(tab(1));   // bookmarks have no day titles
        assertEquals("m0 m1 m2", rows(1));
        // Checking m0 and m2 (indexes 0 and 2) leaves only m1, in the list and in the database. A
        // confirm with nothing checked then deletes the rest.
        deleteChecked(1, 0, 2);
        assertEquals("m1", rows(1));
        assertEquals("m1", LitePal.findAll(Bookmark.class).get(0).getTitle());
        assertEquals(1, LitePal.findAll(Bookmark.class).size());
        assertEquals("Delete all", text(page(1), R.id.delete_bookmark));
        confirmDelete(1);
        assertEquals(0, LitePal.findAll(Bookmark.class).size());
        // As in the first test, one Back leaves the selection mode the delete kept, and the next
        // closes the screen.
        activity.onBackPressed();
        activity.onBackPressed();
        idle();
        assertNull(screen());
    }
}
