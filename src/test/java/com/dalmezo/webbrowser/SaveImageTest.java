/*
 * Checks the image long-press menu on a loaded page. longPressImage sets the web view's hit-test
 * result to an image at the given URL, sends a touch-down and a long click, and returns the popup
 * the app shows. The test then picks save, which records a DownloadFile row and writes the image
 * into the public Downloads folder, and then view, which loads the image URL in the same tab.
 */
package com.dalmezo.webbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.PopupWindow;

import app.browser.sheets.BrowserFragment;
import com.dalmezo.webbrowser.models.DownloadFile;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.shadows.ShadowWebView;

/** Long press on an image in a page offers to view or save it. */
public class SaveImageTest extends BrowserTestBase {

    private PopupWindow longPressImage(WebView web, String imageUrl) {
        // The hit-test result the long-press handler reads is set by hand through the shadow,
        // marking the touched point as an image.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, imageUrl));
        long now = SystemClock.uptimeMillis();
        web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 300, 0));
        assertTrue(web.performLongClick());
        idle();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    @Test
    public void longPressOnImageViewsOrSavesIt() throws Exception {
        String imageUrl = serve("/pic.png", "image/png", "PNGDATA");
        String page = serve("/page.html", "text/html", "<title>Gallery</title><img src=\"pic.png\">");
        startMain();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        action("browser_fragment", "go_url", page);
        BrowserFragment tab = activity.getCurrentTab();
        waitFor(() -> tab.pageLoaded);
        WebView web = tab.getAgentWeb().getWebCreator().getWebView();

        PopupWindow popup = longPressImage(web, imageUrl);
        popup.getContentView().findViewById(R.id.popup_save_img).performClick();
        idle();
        assertFalse(popup.isShowing());
        // Polls until exactly one row exists with status 2 before the saved file is read.
        waitFor(() -> {
            List<DownloadFile> rows = LitePal.findAll(DownloadFile.class);
            return rows.size() == 1 && rows.get(0).getStatus() == 2;
        });
        DownloadFile saved = LitePal.findAll(DownloadFile.class).get(0);
        assertEquals("pic.png", saved.getFileName());
        assertEquals(imageUrl, saved.getUrl());
        File file = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/pic.png");
        // 7 is the length of the served body PNGDATA, so the whole response was written.
        assertEquals(7, file.length());

        popup = longPressImage(web, imageUrl);
        popup.getContentView().findViewById(R.id.popup_view_img).performClick();
        idle();
        assertFalse(popup.isShowing());
        assertEquals(imageUrl, tab.getCurrentUrl());
        // The tab's URL changes at once; the web view's own URL and pageLoaded follow when the
        // load completes.
        waitFor(() -> imageUrl.equals(web.getUrl()) && tab.pageLoaded);
    }
}
