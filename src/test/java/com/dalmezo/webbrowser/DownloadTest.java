/*
 * Exercises downloads from end to end against local handlers. Each test starts the main activity
 * and triggers a download, either through a confirm dialog reached by visiting a URL or by calling
 * downloadFile on the current tab. It then watches the stored DownloadFile row, the file under the
 * Downloads directory and the label on the list row's operate button. The tests tie row status
 * numbers to labels: 0 pending, 1 downloading, 3 paused, 2 open and 4 failed. Handlers share the
 * base class's server field, so stopServer also stops the server made here.
 */
package com.dalmezo.webbrowser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmezo.webbrowser.models.DownloadFile;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.yanzhenjie.permission.PermissionActivity;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Downloads, with their states, resume, failure, names, permission and clearing. */
public class DownloadTest extends BrowserTestBase {

    /** Serves the path with the handler, on a server that answers requests in parallel. */
    private String handle(String path, HttpHandler handler) throws IOException {
        // Unlike serve in the base class, this server runs handlers on a cached thread pool. A
        // handler blocked on a latch, as in the big.bin test, then does not stall the next
        // request, such as the resumed Range request.
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        server.createContext(path, handler);
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Answers GET with the body and HEAD with the headers only (Content-Length set by hand). */
    private String file(String path, String type, String disposition, String headDisposition, byte[] body)
            throws IOException {
        // The GET answer carries `disposition` and the HEAD answer carries `headDisposition`, so a
        // test can offer the name in only one of them.
        return handle(path, ex -> {
            boolean head = "HEAD".equals(ex.getRequestMethod());
            ex.getResponseHeaders().add("Content-Type", type);
            String d = head ? headDisposition : disposition;
            if (d != null) {
                ex.getResponseHeaders().add("Content-Disposition", d);
            }
            if (head) {
                // sendResponseHeaders with -1 sends no body. The size is therefore written into
                // Content-Length by hand, and the confirm dialog reads it as the file size.
                ex.getResponseHeaders().add("Content-Length", String.valueOf(body.length));
            }
            ex.sendResponseHeaders(200, head ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                if (!head) {
                    out.write(body);
                }
            } catch (IOException ignored) {
                // the browser reads only the headers of a file
            }
        });
    }

    private static File saved(String name) {
        // The Downloads directory under external storage, where the tests expect the saved file to
        // be.
        return new File(Environment.getExternalStorageDirectory() + File.separator
                + Environment.DIRECTORY_DOWNLOADS + File.separator + name);
    }

    private static DownloadFile row(String name) {
        // Returns the first row with that file name, or null, so waitFor conditions can check for
        // null before reading the status.
        List<DownloadFile> rows = LitePal.where("filename=?", name).find(DownloadFile.class);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private void grantStorage() {
        // Robolectric grants the permission to the application, so a confirmed download starts
        // without the permission screen.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void showDownloads() {
        // Opens the download list with the action the browser fragment sends.
        action("browser_fragment", "show_download_fragment", null);
    }

    /** The row of the download list that shows this file name. */
    private View listRow(String name) {
        ViewGroup list = activity.findViewById(R.id.dl_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            // Rows are matched by their shown file name. A null result lets tests assert that an
            // entry was removed from the list.
            if (name.equals(((TextView) item.findViewById(R.id.file_name)).getText().toString())) {
                return item;
            }
        }
        return null;
    }

    private String button(String name) {
        // The row must be shown, or this throws. Its operate-button label is how the tests read
        // the state on screen.
        return ((TextView) listRow(name).findViewById(R.id.dl_operate_btn)).getText().toString();
    }

    private Dialog confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is looked at, and it counts only while it is showing and holds a
        // dl_file_name view. This tells the download confirmation apart from other dialogs.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dl_file_name) != null ? dialog : null;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void fileResponseIsConfirmedDownloadedListedAndOpened() throws Exception {
        // The body is 3000 bytes, and the dialog must show "2KB". 3000 / 1024 is about 2.93, so
        // the size is cut to whole kilobytes.
        byte[] apk = new byte[3000];
        // The GET answer names the file by Content-Disposition. The HEAD answer has no
        // disposition.
        String url = file("/get", "application/vnd.android.package-archive",
                "attachment; filename=\"app.apk\"", null, apk);
        startMain();
        grantStorage();
        action("browser_fragment", "go_url", url);
        // The dialog shows up after the response headers have been read, so the test polls for it.
        waitFor(() -> confirmDialog() != null);
        Dialog dialog = confirmDialog();
        assertEquals("app.apk", text(dialog, R.id.dl_file_name));
        assertEquals("2KB", text(dialog, R.id.dl_file_size));

        dialog.findViewById(R.id.confirm).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // Status 2 is the finished state, which the list later shows as the open label.
        waitFor(() -> row("app.apk") != null && row("app.apk").getStatus() == 2);
        assertArrayEquals(apk, Files.readAllBytes(saved("app.apk").toPath()));

        showDownloads();
        assertEquals(activity.getString(R.string.dl_open), button("app.apk"));
        listRow("app.apk").findViewById(R.id.dl_operate_btn).performClick();
        // Tapping open starts an ACTION_VIEW intent carrying the MIME type and the saved file's
        // path.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/vnd.android.package-archive", open.getType());
        assertEquals(saved("app.apk").getPath(), open.getData().getPath());
    }

    @Test
    public void nameComesFromHeadRequestElseFromUrlAndDeniedPermissionStartsNothing() throws Exception {
        byte[] zip = new byte[100];
        // Neither answer from /nodisp has a name in the GET headers, so fromhead.zip can only come
        // from the HEAD answer.
        String fromHead = file("/nodisp", "application/zip", null, "attachment; filename=\"fromhead.zip\"", zip);
        // The context "/files/" matches every path under it by prefix, so the later URLs
        // /files/My%20Notes.pdf and /files/late.pdf are served here.
        String fromUrl = file("/files/", "application/pdf", null, null, new byte[10]);
        String chunked = handle("/chunked.zip", ex -> {
            ex.getResponseHeaders().add("Content-Type", "application/zip");
            // A length of 0 makes HttpServer use chunked encoding, so neither answer gives a size
            // and the name must come from the URL.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().close();
        });
        startMain();

        // Sent in chunks: no length in the HEAD answer.
        action("browser_fragment", "go_url", chunked);
        waitFor(() -> confirmDialog() != null);
        assertEquals("chunked.zip", text(confirmDialog(), R.id.dl_file_name));
        // close_dialog dismisses the dialog without downloading.
        confirmDialog().findViewById(R.id.close_dialog).performClick();
        idle();

        action("browser_fragment", "go_url", fromHead);
        waitFor(() -> confirmDialog() != null);
        assertEquals("fromhead.zip", text(confirmDialog(), R.id.dl_file_name));
        // Sizes under 1024 bytes are shown in bytes. 100 comes from the Content-Length of the HEAD
        // answer.
        assertEquals("100B", text(confirmDialog(), R.id.dl_file_size));
        confirmDialog().findViewById(R.id.close_dialog).performClick();
        idle();
        assertNull(confirmDialog());

        // The name is taken from the last path segment. %20 is decoded to a space and the query
        // ?v=2 is dropped.
        action("browser_fragment", "go_url", fromUrl + "My%20Notes.pdf?v=2");
        waitFor(() -> confirmDialog() != null);
        Dialog dialog = confirmDialog();
        assertEquals("My Notes.pdf", text(dialog, R.id.dl_file_name));

        // No storage permission: the permission screen asks, the user denies.
        dialog.findViewById(R.id.confirm).performClick();
        // Without storage permission, confirming starts PermissionActivity instead of a download.
        // Robolectric records the started intent.
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        // Robolectric shows no system prompt, so the permission screen is built from that intent
        // and handed the user's answer directly.
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        // A denial closes the dialog and stores no row.
        assertFalse(dialog.isShowing());
        assertTrue(LitePal.findAll(DownloadFile.class).isEmpty());

        // Granted after the browser's screen has gone: nothing starts, nothing fails.
        action("browser_fragment", "go_url", fromUrl + "late.pdf");
        waitFor(() -> confirmDialog() != null);
        confirmDialog().findViewById(R.id.confirm).performClick();
        screen = Robolectric.buildActivity(PermissionActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The main activity is destroyed before the grant arrives, to check that a late grant
        // neither starts a download nor throws.
        controller.pause().stop().destroy();
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertTrue(LitePal.findAll(DownloadFile.class).isEmpty());
    }

    @Test
    public void statesShownPendingDownloadingPausedThenResumedWithRange() throws Exception {
        // Varying bytes (i * 31) make a wrong resume offset show up in the final comparison.
        // All-equal bytes would hide it.
        byte[] body = new byte[120_000];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i * 31);
        }
        int half = 50_000;
        // The answer latch holds the first response until the pending state has been checked. The
        // paused latch keeps that connection open until the pause has been recorded.
        CountDownLatch answer = new CountDownLatch(1);
        CountDownLatch paused = new CountDownLatch(1);
        AtomicReference<String> range = new AtomicReference<>();
        String url = handle("/big.bin", ex -> {
            // The first request has no Range header. The resumed request has one.
            String r = ex.getRequestHeaders().getFirst("Range");
            int from = 0;
            try (OutputStream out = ex.getResponseBody()) {
                if (r == null) {
                    // Each await gives up after 10 seconds, so a handler never blocks the pool
                    // forever.
                    answer.await(10, TimeUnit.SECONDS);
                    ex.sendResponseHeaders(200, body.length);
                    out.write(body, 0, half);
                    out.flush();
                    // The connection stays open after 50000 of the 120000 bytes, so the download
                    // sits in the downloading state.
                    paused.await(10, TimeUnit.SECONDS);
                } else {
                    range.set(r);
                    // Keeps only the digits, so "bytes=50000-" gives 50000. This holds only for
                    // the open-ended form the browser sends.
                    from = Integer.parseInt(r.replaceAll("[^0-9]", ""));
                    // For 50000 this sends "bytes 50000-119999/120000" and a 206 answer with the
                    // remaining 70000 bytes.
                    ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
                    ex.sendResponseHeaders(206, body.length - from);
                    out.write(body, from, body.length - from);
                }
            } catch (IOException | InterruptedException ignored) {
                // the paused download hangs up
            }
        });
        startMain();
        // Calling downloadFile directly skips the confirm dialog. The declared length is 120000.
        activity.getCurrentTab().downloadFile("big.bin", url, "application/octet-stream", body.length);
        idle();
        // The server is still held at the answer latch, so the row is stored but has not started.
        assertEquals(0, row("big.bin").getStatus());
        showDownloads();
        assertEquals(activity.getString(R.string.dl_pending), button("big.bin"));

        answer.countDown();
        // Waits until exactly the first 50000 bytes are on disk and the row shows downloading.
        waitFor(() -> saved("big.bin").length() == half
                && activity.getString(R.string.dl_downloading).equals(button("big.bin")));
        assertEquals(1, row("big.bin").getStatus());

        // Tapping a downloading row pauses it. Status 3 is set before this call returns, with no
        // idle needed.
        listRow("big.bin").findViewById(R.id.dl_operate_btn).performClick();
        assertEquals(3, row("big.bin").getStatus());
        assertEquals(activity.getString(R.string.dl_paused), button("big.bin"));
        // The saved size settles at 50000 once the download stops, and the label stays paused.
        waitFor(() -> row("big.bin").getSavedSize() == half && activity.getString(R.string.dl_paused).equals(button("big.bin")));
        // The handler is released only after the pause has been recorded, so closing the stream
        // cannot turn the row into failed.
        paused.countDown();
        assertEquals(half, row("big.bin").getSavedSize());

        // Tapping a paused row resumes it. The next request must ask for bytes from 50000 on.
        listRow("big.bin").findViewById(R.id.dl_operate_btn).performClick();
        assertEquals(activity.getString(R.string.dl_downloading), button("big.bin"));
        waitFor(() -> activity.getString(R.string.dl_open).equals(button("big.bin")));
        assertEquals("bytes=" + half + "-", range.get());
        assertEquals(2, row("big.bin").getStatus());
        // The whole 120000 bytes are recorded and the file matches the body byte for byte, which
        // proves the two parts joined at the right offset.
        assertEquals(body.length, row("big.bin").getSavedSize());
        assertArrayEquals(body, Files.readAllBytes(saved("big.bin").toPath()));
    }

    @Test
    public void steadyProgressShowsDownloadingBeforeOpenInTheSameRow() throws Exception {
        String url = handle("/steady.bin", ex -> {
            // 30 chunks of 4096 bytes, 122880 in all, sent about 40 ms apart, keep the download in
            // progress for over a second.
            ex.sendResponseHeaders(200, 30 * 4096);
            try (OutputStream out = ex.getResponseBody()) {
                for (int i = 0; i < 30; i++) {
                    out.write(new byte[4096]);
                    out.flush();
                    Thread.sleep(40);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        startMain();
        activity.getCurrentTab().downloadFile("steady.bin", url, "application/octet-stream", 30 * 4096);
        showDownloads();
        View row = listRow("steady.bin");
        List<String> shown = new ArrayList<>();
        // Records each change of label, with repeats of the same label collapsed, until the open
        // label shows.
        waitFor(() -> {
            String text = button("steady.bin");
            if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(text)) {
                shown.add(text);
            }
            return activity.getString(R.string.dl_open).equals(text);
        });
        int downloading = shown.indexOf(activity.getString(R.string.dl_downloading));
        // The downloading label must have been seen at some point before open.
        assertTrue("shown " + shown, downloading >= 0 && downloading < shown.indexOf(activity.getString(R.string.dl_open)));
        // The same View object must show the row at the end, so progress rebinds the existing row
        // instead of replacing it.
        assertSame("row bound again, not made anew", row, listRow("steady.bin"));
    }

    @Test
    public void downloadStartedWhileTheEmptyListIsOpenShowsThere() throws Exception {
        String url = file("/new.txt", "text/plain", null, null, "hello".getBytes());
        startMain();
        // The list is open and empty before the download starts, so the new row must appear
        // without reopening the list.
        showDownloads();
        activity.getCurrentTab().downloadFile("new.txt", url, "text/plain", 5);
        assertEquals(activity.getString(R.string.dl_pending), button("new.txt"));
        waitFor(() -> activity.getString(R.string.dl_open).equals(button("new.txt")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dl_list).getVisibility());
        // Once a row exists, the empty placeholder is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.no_item_layout).getVisibility());
    }

    @Test
    public void missingFileFails() throws Exception {
        // Only /here is registered, so the server has no context for /gone.txt and answers with an
        // error.
        String url = file("/here", "text/plain", null, null, new byte[1]).replace("/here", "/gone.txt");
        startMain();
        activity.getCurrentTab().downloadFile("gone.txt", url, "text/plain", 0);
        // Status 4 is the failed state, and no file may remain on disk.
        waitFor(() -> row("gone.txt").getStatus() == 4);
        showDownloads();
        assertEquals(activity.getString(R.string.dl_failed), button("gone.txt"));
        assertFalse(saved("gone.txt").exists());
    }

    @Test
    public void clearSelectedThenClearAllWithTheFiles() throws Exception {
        // The prefix context "/f/" serves both a.txt and b.txt with the same 5-byte body.
        String base = file("/f/", "text/plain", null, null, "hello".getBytes());
        startMain();
        activity.getCurrentTab().downloadFile("a.txt", base + "a.txt", "text/plain", 5);
        activity.getCurrentTab().downloadFile("b.txt", base + "b.txt", "text/plain", 5);
        waitFor(() -> row("a.txt").getStatus() == 2 && row("b.txt").getStatus() == 2);
        showDownloads();

        // Selected entries go with their files.
        listRow("a.txt").performLongClick();
        // A long press switches the list into selection mode, which shows the checkboxes.
        idle();
        listRow("a.txt").findViewById(R.id.dl_item_checkbox).performClick();
        idle();
        // The toolbar title counts the selected entries.
        assertEquals("1 selected", ((TextView) activity.findViewById(R.id.common_toolbar_title)).getText().toString());
        activity.findViewById(R.id.dl_clear).performClick();
        // The positive button confirms clearing the selected entries.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(row("a.txt"));
        assertFalse(saved("a.txt").exists());
        assertNull(listRow("a.txt"));
        // The unselected entry keeps its row, its open state and its file.
        assertEquals(activity.getString(R.string.dl_open), button("b.txt"));
        assertTrue(saved("b.txt").exists());

        // Clear all, with the files option ticked.
        activity.findViewById(R.id.dl_clear).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // clickOnItem(0) ticks the first entry of the dialog's list before confirming.
        shadowOf(confirm).clickOnItem(0);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // With every row gone, the empty placeholder shows.
        assertTrue(LitePal.findAll(DownloadFile.class).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_item_layout).getVisibility());
        assertFalse(saved("b.txt").exists());
    }
}
