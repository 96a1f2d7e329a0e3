/*
 * Tests the QR scan path from the main activity's scan button through the library's capture
 * activity and back. backCamera registers a back-facing camera 0 before each test; frame renders
 * text as a QR code in that camera's preview format; scan chains tapping the button, feeding one
 * frame to CaptureActivity and delivering its result intent to the main activity through
 * receiveResult. A URL result loads in the current tab, plain text becomes a product search, and
 * the camera permission decides whether the scanner is started at all.
 */
package com.dalmezo.webbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import app.browser.sheets.BrowserFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.king.zxing.CaptureActivity;
import com.yanzhenjie.permission.PermissionActivity;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

/** The scan button, the camera permission, and what a decoded code opens. */
public class QrScanTest extends BrowserTestBase {

    @Before
    public void backCamera() {
        // Both frame and the scanner open camera 0, so it is registered, facing back, before each
        // test.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** A preview frame (NV21) of the camera's preview size that shows the text as a QR code. */
    private static byte[] frame(String text) throws Exception {
        // The preview size is read from the camera itself so the frame has the dimensions the
        // scanner decodes.
        Camera probe = Camera.open(0);
        Camera.Size size = probe.getParameters().getPreviewSize();
        probe.release();
        int w = size.width;
        int h = size.height;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h);
        // NV21 is a full-resolution luma plane followed by interleaved chroma at quarter
        // resolution, w*h/2 bytes; a 640x480 preview, for instance, needs 307200 + 153600 = 460800
        // bytes.
        byte[] nv21 = new byte[w * h * 3 / 2];
        // 128 is neutral chroma, so the image is pure grey-scale; the loop then overwrites only
        // the luma plane.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Dark modules become luma 0 and light ones 255, giving the decoder full contrast.
                nv21[y * w + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        return nv21;
    }

    private ShadowActivity.IntentForResult tapScan() {
        activity.findViewById(R.id.qrcode_scan).performClick();
        idle();
        // The scan button starts its target for a result, so the request is read from the
        // for-result queue.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Taps scan, shows the code to the scanner and hands its result back to the browser. */
    private void scan(String text) throws Exception {
        ShadowActivity.IntentForResult asked = tapScan();
        assertEquals(CaptureActivity.class.getName(), asked.intent.getComponent().getClassName());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, asked.intent).setup().get();
        // A null camera is passed; the assertion below shows one frame is enough for the capture
        // activity to decode and finish.
        capture.onPreviewFrame(frame(text), null);
        assertTrue(capture.isFinishing());
        // The original request intent is passed back so the main activity receives the result
        // under the request code it used.
        shadowOf(activity).receiveResult(asked.intent, shadowOf(capture).getResultCode(),
                shadowOf(capture).getResultIntent());
        idle();
    }

    @Test
    public void scannedUrlOpensInTheTab() throws Exception {
        String url = serve("/qr.html", "text/html", "<title>Scanned page</title>");
        startMain();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scan(url);
        BrowserFragment tab = activity.getCurrentTab();
        waitFor(() -> tab.pageLoaded);
        assertEquals(url, tab.getCurrentUrl());
        assertEquals("Scanned page", ((TextView) activity.findViewById(R.id.txt_page_title)).getText().toString());
    }

    @Test
    public void scannedTextOpensTheProductSearch() throws Exception {
        serve("/", "text/plain", "");
        // The search goes to www.google.com: a proxy on 127.0.0.1 takes the request instead.
        AtomicReference<URI> asked = new AtomicReference<>();
        // The default selector is process-wide, so the previous one is saved and put back in
        // finally even when an assertion fails.
        ProxySelector previous = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // compareAndSet keeps only the first URI the selector is asked for; later calls
                // leave it unchanged.
                asked.compareAndSet(null, uri);
                return List.of(new Proxy(Proxy.Type.HTTP, server.getAddress()));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            startMain();
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            scan("ABC-12345");
            String search = "https://www.google.com/m/products?q=ABC-12345";
            // The tab's URL is set at once from the scanned text, while the request through the
            // proxy comes later and is awaited.
            assertEquals(search, activity.getCurrentTab().getCurrentUrl());
            waitFor(() -> asked.get() != null);
            assertEquals(search, asked.get().toString());
            // The proxy hangs up; keep it until the tab has shown the error page.
            View web = activity.findViewById(R.id.web_layout);
            ArrayList<View> error = new ArrayList<>();
            waitFor(() -> {
                web.findViewsWithText(error, activity.getString(R.string.label_page_error), View.FIND_VIEWS_WITH_TEXT);
                return !error.isEmpty() && error.get(0).isShown();
            });
        } finally {
            ProxySelector.setDefault(previous);
        }
    }

    @Test
    public void cameraPermissionDeniedStartsNothingGrantedStartsScanner() throws Exception {
        startMain();
        String[] camera = {Manifest.permission.CAMERA};
        for (int answer : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            activity.findViewById(R.id.qrcode_scan).performClick();
            Intent ask = shadowOf(activity).getNextStartedActivity();
            assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
            PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
            assertEquals(Arrays.asList(camera), Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions));
            if (answer == PackageManager.PERMISSION_GRANTED) {
                // The grant is set before the result is delivered so a permission check made on
                // the result sees it.
                shadowOf(activity.getApplication()).grantPermissions(camera);
            }
            screen.onRequestPermissionsResult(1, camera, new int[]{answer});
            idle();
            assertTrue(screen.isFinishing());
            // Only the granted answer opens the scanner.
            Intent last = shadowOf(activity).peekNextStartedActivityForResult().intent;
            boolean scanner = last.getComponent() != null
                    && CaptureActivity.class.getName().equals(last.getComponent().getClassName());
            assertEquals(answer == PackageManager.PERMISSION_GRANTED, scanner);
        }
    }
}
