/*
 * Save action of the image long-press popup. A click requests storage write permission;
 * SaveImageGrantAction then downloads imageUrl, while SaveImageDismissAction just closes the
 * popup.
 */
package app.browser.sheets;

import android.Manifest;
import android.view.View;

import com.yanzhenjie.permission.AndPermission;

class SaveImageClickListener implements View.OnClickListener {
    final BrowserFragment fragment;
    /**
     * Image URL from the long-press hit test, captured when the popup was built.
     */
    final String imageUrl;

    SaveImageClickListener(BrowserFragment fragment, String imageUrl) {
        this.fragment = fragment;
        this.imageUrl = imageUrl;
    }

    @Override
    public void onClick(View v) {
        AndPermission.with(fragment.context)
                .runtime()
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onGranted(new SaveImageGrantAction(this))
                .onDenied(new SaveImageDismissAction(this))
                .start();
    }
}
