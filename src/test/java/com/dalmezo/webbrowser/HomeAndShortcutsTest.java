/*
 * Drives the home tab's shortcut grid, its search-engine choice and the shortcut dialog tagged
 * "lose" through the main activity. Checks go against the grid on screen, Shortcut rows ordered by
 * createdat and the "browser_prefs" preferences. Grid helpers take a child index, not an adapter
 * position. tapGrid adds the first visible position, while longPressGrid passes the index as is,
 * so it only fits an unscrolled grid. Tests either check a default or change data and then compare
 * screen and store.
 */
package com.dalmezo.webbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.browser.sheets.BrowserFragment;
import app.browser.sheets.InputUrlFragment;
import app.util.AppUtils;

import com.dalmezo.webbrowser.models.SearchEngineItem;
import com.dalmezo.webbrowser.models.Shortcut;
import com.google.android.material.textfield.TextInputLayout;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;

/** The home page, the search engine choice and the shortcuts. */
public class HomeAndShortcutsTest extends BrowserTestBase {

    private SharedPreferences prefs() {
        // The file name and the keys read below, search_engine and app_launch_time, must match
        // what the app writes.
        return activity.getSharedPreferences("browser_prefs", Context.MODE_PRIVATE);
    }

    private GridView grid() {
        // Idles first so pending adapter and layout changes are applied before the grid is read.
        idle();
        return activity.getCurrentTab().getView().findViewById(R.id.sites_grid);
    }

    private List<String> gridTitles() {
        GridView grid = grid();
        List<String> titles = new ArrayList<>();
        // Only laid-out children are read. After a scroll, child i is adapter position first
        // visible + i.
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.site_name)).getText().toString());
        }
        return titles;
    }

    private List<String> storedTitles() {
        List<String> titles = new ArrayList<>();
        // Ordering by createdat gives the order in which shortcuts were stored.
        for (Shortcut s : LitePal.order("createdat").find(Shortcut.class)) {
            titles.add(s.getTitle());
        }
        return titles;
    }

    private void tapGrid(int position) {
        GridView grid = grid();
        // Turns a child index into an adapter position. With first visible 4 and child 12, the
        // item is 16.
        int item = grid.getFirstVisiblePosition() + position;
        grid.performItemClick(grid.getChildAt(position), item, item);
        idle();
    }

    private BrowserFragment longPressGrid(int position) {
        GridView grid = grid();
        // Calls the listener directly with the child index as the position. This fits only while
        // the grid has not scrolled.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
        idle();
        return activity.getCurrentTab();
    }

    private void tapEngine(View popupContent, String title) {
        ListView list = popupContent.findViewById(R.id.search_engine_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((SearchEngineItem) list.getAdapter().getItem(i)).getTitle().equals(title)) {
                // Builds a fresh view for the matching entry and clicks it through the list, so
                // the list's item listener runs.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        idle();
    }

    private int imageRes(ImageView view) {
        // Robolectric records the resource id each drawable was created from, which tells the
        // engine icons apart.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private View dialogView() {
        // The add and edit shortcut dialogs share the tag "lose".
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("lose");
        assertNotNull("shortcut dialog shown", dialog);
        assertTrue(dialog.getDialog().isShowing());
        return dialog.getView();
    }

    /**
     * Writes both fields, then taps confirm and idles so that validation or saving has run.
     */
    private void fillAndConfirm(View dialog, String name, String url) {
        ((TextView) dialog.findViewById(R.id.edt_site_name)).setText(name);
        ((TextView) dialog.findViewById(R.id.edt_site_url)).setText(url);
        dialog.findViewById(R.id.confirm).performClick();
        idle();
    }

    @Test
    public void homePageSeedsSitesOnceAndCountsLaunches() {
        startMain();
        // Five sites are seeded in this order. The grid adds the Add tile after them.
        List<String> sites = List.of("Youtube", "Facebook", "Twitter", "Instagram", "Reddit");
        List<String> withAdd = new ArrayList<>(sites);
        withAdd.add("Add");
        assertEquals(withAdd, gridTitles());
        assertEquals(sites, storedTitles());
        // After the first start the counter is expected to be 2.
        assertEquals(2, prefs().getInt("app_launch_time", 0));

        // A second activity must find the same five stored sites, not seed them again, and raise
        // the counter to 3.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(com.dalmezo.webbrowser.activity.MainAc_uctivity.class).setup();
        activity = controller.get();
        idle();
        assertEquals(withAdd, gridTitles());
        assertEquals(sites, storedTitles());
        assertEquals(3, prefs().getInt("app_launch_time", 0));
    }

    @Test
    public void searchEngineChosenOnHomeAndAddressScreens() {
        startMain();
        BrowserFragment tab = activity.getCurrentTab();
        ImageView homeIcon = tab.getView().findViewById(R.id.search_icon);
        // Google is the engine shown before any choice is stored.
        assertEquals(R.drawable.google, imageRes(homeIcon));

        homeIcon.performClick();
        assertTrue(tab.searchEnginePopup.isShowing());
        tapEngine(tab.searchEnginePopup.getContentView(), "Bing");
        assertFalse(tab.searchEnginePopup.isShowing());
        // The choice is stored by title, and both search icons on the home tab switch to it.
        assertEquals("Bing", prefs().getString("search_engine", null));
        assertEquals(R.drawable.bing, imageRes(homeIcon));
        assertEquals(R.drawable.bing, imageRes(tab.getView().findViewById(R.id.search_icon2)));

        tab.getView().findViewById(R.id.input_hint).performClick();
        idle();
        // Finds the address screen that tapping the hint added.
        InputUrlFragment input = (InputUrlFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof InputUrlFragment && f.isAdded()).findFirst().get();
        assertEquals(R.drawable.bing, imageRes(input.icon_search_engine));
        input.icon_search_engine.performClick();
        assertTrue(input.mPopWindow_searchengine.isShowing());
        tapEngine(input.mPopWindow_searchengine.getContentView(), "DuckDuckGo");
        assertFalse(input.mPopWindow_searchengine.isShowing());
        assertEquals("DuckDuckGo", prefs().getString("search_engine", null));
        assertEquals(R.drawable.duckduckgo, imageRes(input.icon_search_engine));

        // A new tab shows the stored engine.
        activity.onBackPressed();
        // A new tab reads the stored engine, so it shows the choice made on the address screen.
        action("tab_manage_fragment", "add_browser_fragment", null);
        assertEquals(R.drawable.duckduckgo, imageRes(activity.getCurrentTab().getView().findViewById(R.id.search_icon)));
    }

    @Test
    public void addShortcutRequiresNameAndUrlAndFetchesItsIcon() throws Exception {
        // A 16x16 solid red PNG lets the stored icon be checked by size and by its centre pixel.
        Bitmap red = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        String page = serve("/site", "text/html",
                "<html><head><title>Site</title><link rel=\"icon\" href=\"/red.png\"></head><body>x</body></html>");
        // Added to the same server that serve created, next to /site.
        server.createContext("/red.png", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        startMain();

        tapGrid(5); // the trailing "Add" entry
        View dialog = dialogView();
        TextInputLayout nameLayout = dialog.findViewById(R.id.edt_name_layout);
        TextInputLayout urlLayout = dialog.findViewById(R.id.edt_url_layout);
        // With both fields empty, both errors show at once.
        fillAndConfirm(dialog, "", "");
        assertEquals("Name is required", String.valueOf(nameLayout.getError()));
        assertEquals("URL is required", String.valueOf(urlLayout.getError()));
        TextView ok = dialog.findViewById(R.id.confirm);
        // The confirm button must be at least as wide as its "OK" text.
        assertTrue("OK button shown whole", ok.getWidth() >= ok.getPaint().measureText("OK"));
        fillAndConfirm(dialog, "Local", "");
        assertNull(nameLayout.getError());
        assertEquals("URL is required", String.valueOf(urlLayout.getError()));
        // Failed validation stores nothing, so the five seeded rows remain.
        assertEquals(5, storedTitles().size());

        fillAndConfirm(dialog, "Local", page.substring("http://".length()));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("lose"));
        assertEquals(List.of("Youtube", "Facebook", "Twitter", "Instagram", "Reddit", "Local", "Add"), gridTitles());
        Shortcut stored = LitePal.where("url=?", page).findFirst(Shortcut.class);
        assertEquals("Local", stored.getTitle());
        // The icon is fetched after saving, so the test polls until the stored bytes decode to the
        // red 16x16 image.
        waitFor(() -> {
            Shortcut s = LitePal.where("url=?", page).findFirst(Shortcut.class);
            Bitmap icon = AppUtils.bytesToBitmap(s.getIcon());
            return icon != null && icon.getWidth() == 16 && icon.getPixel(8, 8) == Color.RED;
        });
        // The activity's in-memory list holds the same icon at index 5, the new shortcut's place.
        Bitmap shown = AppUtils.bytesToBitmap(activity.shortcuts.get(5).getIcon());
        assertEquals(Color.RED, shown.getPixel(8, 8));
    }

    @Test
    public void tapAfterTheGridScrolledOpensTheTappedTile() throws Exception {
        String page = serve("/local", "text/html", "<html><head><title>Local</title></head><body>x</body></html>");
        startMain();
        // 5 seeded sites plus 11 new ones make 16 tiles at positions 0 to 15, with Add at 16.
        // Site10 gets the latest createdAt, so it sits at 15.
        for (int i = 0; i < 11; i++) {
            Shortcut s = new Shortcut();
            s.setTitle("Site" + i);
            s.setUrl(i == 10 ? page : "https://site" + i + ".example");
            s.setCreatedAt(new java.util.Date(System.currentTimeMillis() + i));
            s.save();
        }
        // The activity is rebuilt so the grid loads the rows stored above.
        controller.pause().stop().destroy();
        startMain();
        GridView grid = grid();
        // Scrolling to 16 brings the Add tile into view and makes the first visible position
        // greater than 0.
        grid.setSelection(16);
        idle();
        assertTrue("grid scrolled", grid.getFirstVisiblePosition() > 0);

        tapGrid(16 - grid.getFirstVisiblePosition()); // the trailing "Add" entry
        dialogView();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("lose")).dismiss();
        idle();
        assertEquals("Site10", gridTitles().get(15 - grid.getFirstVisiblePosition()));
        // A tap on the scrolled grid must open Site10, the local page, which shows that the tap
        // used the scroll offset.
        tapGrid(15 - grid.getFirstVisiblePosition());
        BrowserFragment tab = activity.getCurrentTab();
        waitFor(() -> tab.pageLoaded && "Local".equals(tab.getTitle()));
    }

    @Test
    public void shortcutEditedAndDeletedByPopupAndDeleteButton() {
        startMain();
        // Position 1 is Facebook on the unscrolled grid.
        BrowserFragment tab = longPressGrid(1);
        assertTrue(tab.shortcutPopup.isShowing());
        tab.shortcutPopup.getContentView().findViewById(R.id.edit_shortcut).performClick();
        idle();
        View dialog = dialogView();
        assertEquals("Facebook", ((TextView) dialog.findViewById(R.id.edt_site_name)).getText().toString());
        assertEquals("https://facebook.com", ((TextView) dialog.findViewById(R.id.edt_site_url)).getText().toString());
        // Editing replaces the title and URL in the same row. The old URL is gone and the count
        // stays at 5.
        fillAndConfirm(dialog, "FB", "https://m.facebook.com");
        assertEquals("FB", gridTitles().get(1));
        Shortcut edited = LitePal.where("url=?", "https://m.facebook.com").findFirst(Shortcut.class);
        assertEquals("FB", edited.getTitle());
        assertNull(LitePal.where("url=?", "https://facebook.com").findFirst(Shortcut.class));
        assertEquals(5, storedTitles().size());

        longPressGrid(0);
        // The popup's delete removes Youtube, which shifts every tile up by one.
        tab.shortcutPopup.getContentView().findViewById(R.id.delete_shortcut).performClick();
        idle();
        assertFalse(tab.shortcutPopup.isShowing());
        assertEquals(List.of("FB", "Twitter", "Instagram", "Reddit", "Add"), gridTitles());
        assertFalse(storedTitles().contains("Youtube"));

        // After that shift, child 2 is Instagram. Its delete button stays hidden until home_layout
        // is tapped.
        View deleteButton = grid().getChildAt(2).findViewById(R.id.delete_site);
        assertEquals(View.GONE, deleteButton.getVisibility());
        activity.findViewById(R.id.home_layout).performClick();
        idle();
        deleteButton = grid().getChildAt(2).findViewById(R.id.delete_site);
        assertEquals(View.VISIBLE, deleteButton.getVisibility());
        // Instagram goes from both the grid and the store, leaving 3 rows.
        deleteButton.performClick();
        idle();
        assertEquals(List.of("FB", "Twitter", "Reddit", "Add"), gridTitles());
        assertEquals(3, storedTitles().size());
        assertFalse(storedTitles().contains("Instagram"));
    }
}
