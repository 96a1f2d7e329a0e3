/*
 * Checks how the app's DAOs order, find and delete rows in the LitePal store, and that the rows
 * outlive the main activity. Shortcuts and input history are ordered by row times, so the test
 * sleeps 5 ms before each write that must sort after the one before. titles and inputHistory
 * flatten rows into space-separated titles for one-line comparisons. At the end the activity is
 * destroyed and started again, and every earlier result must still hold.
 */
package com.dalmezo.webbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.db.dao.BookmarkDao;
import app.db.dao.InputHistoryDao;
import app.db.dao.ShortcutDao;

import com.dalmezo.webbrowser.models.InputHistory;
import com.dalmezo.webbrowser.models.Shortcut;

import java.util.List;

import org.junit.Test;
import org.litepal.LitePal;

/** The ORM's queries and deletes as the app's DAOs use them. */
public class StorageRulesTest extends BrowserTestBase {

    private static String titles(List<Shortcut> rows) {
        StringBuilder out = new StringBuilder();
        for (Shortcut row : rows) {
            out.append(row.getTitle()).append(' ');
        }
        // trim drops the trailing space; an empty list gives an empty string.
        return out.toString().trim();
    }

    /** The input history as the address bar lists it, newest first. */
    private static String inputHistory() {
        StringBuilder out = new StringBuilder();
        for (InputHistory row : LitePal.order("createdat desc").find(InputHistory.class)) {
            out.append(row.getTitle()).append(' ');
        }
        return out.toString().trim();
    }

    private static InputHistory input(String title, String url) throws InterruptedException {
        Thread.sleep(5);   // distinct times
        InputHistory row = new InputHistory();
        row.setTitle(title);
        row.setUrl(url);
        new InputHistoryDao().saveInputHistory(row);
        return row;
    }

    @Test
    public void daoRowsAreOrderedFoundDeletedAndOutliveTheActivity() throws Exception {
        startMain();
        assertEquals("Youtube Facebook Twitter Instagram Reddit Add", titles(activity.getShortcuts()));
        // The sixth row is the add button, not a site, and it stays last after every change.
        assertTrue(activity.getShortcuts().get(5).getAddBtn());
        ShortcutDao shortcuts = activity.shortcutHelper;
        Shortcut twitter = shortcuts.findShortcutByUrl("https://twitter.com");
        assertEquals("Twitter", twitter.getTitle());
        // Lookup is by exact URL: with a trailing slash it is a different URL and finds nothing.
        assertNull(shortcuts.findShortcutByUrl("https://twitter.com/"));
        Thread.sleep(5);
        shortcuts.updateShortcut(twitter);   // a new time: it moves to the end
        activity.removeShortcut(shortcuts.findShortcutByUrl("https://facebook.com"));
        assertNull(shortcuts.findShortcutByUrl("https://facebook.com"));
        assertEquals("Youtube Instagram Reddit Twitter Add", titles(shortcuts.getAllShortcuts()));

        BookmarkDao bookmarks = new BookmarkDao();
        // The apostrophe in the URL must survive the query, and the shorter URL must not match as
        // a prefix.
        bookmarks.addBookmark("Quote", "http://127.0.0.1:1/?q=it's");
        assertEquals("Quote", bookmarks.findBookmarkByUrl("http://127.0.0.1:1/?q=it's").getTitle());
        assertNull(bookmarks.findBookmarkByUrl("http://127.0.0.1:1/?q=it"));

        InputHistoryDao inputs = new InputHistoryDao();
        InputHistory first = input("one", "http://127.0.0.1:1");
        input("two", "http://127.0.0.1:2");
        assertEquals("two one", inputHistory());
        Thread.sleep(5);
        InputHistory found = inputs.findInputHistoryByUrl("http://127.0.0.1:1");
        // The row found by URL is the one first saved, not a second row.
        assertEquals(first.getId(), found.getId());
        inputs.refreshInputHistory(found);   // the same row, newest again
        assertEquals("one two", inputHistory());

        controller.pause().stop().destroy();
        startMain();
        assertEquals("Youtube Instagram Reddit Twitter Add", titles(activity.getShortcuts()));
        assertEquals("Quote", bookmarks.findBookmarkByUrl("http://127.0.0.1:1/?q=it's").getTitle());
        assertEquals("one two", inputHistory());
    }
}
