package app.browser.sheets;

import android.Manifest;
import android.view.View;

class SaveImageClickListener implements View.OnClickListener {
    final BrowserFragment fragment;
    final String imageUrl;

    SaveImageClickListener(BrowserFragment fragment, String imageUrl) {
        this.fragment = fragment;
        this.imageUrl = imageUrl;
    }

    @Override
    public void onClick(View v) {
        com.yanzhenjie.permission.b_2.d(fragment.context)
                .b()
                .b(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .d(new SaveImageGrantAction(this))
                .e(new SaveImageDismissAction(this))
                .start();
    }
}
