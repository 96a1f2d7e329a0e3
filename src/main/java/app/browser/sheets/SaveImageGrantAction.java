/*
 * Runs once storage permission is granted: it starts the image download, shows a toast and closes
 * the popup.
 */
package app.browser.sheets;

import android.widget.Toast;

import com.dalmezo.webbrowser.R;
import com.yanzhenjie.permission.Action;

import java.util.List;

class SaveImageGrantAction implements Action<List<String>> {
    final SaveImageClickListener parent;

    SaveImageGrantAction(SaveImageClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onAction(List<String> permissions) {
        // An empty name and a zero length make downloadFile take the name from the URL and leave
        // the size unset.
        parent.fragment.downloadFile("", parent.imageUrl, "image/jpeg", 0L);
        Toast.makeText(parent.fragment.context,
            parent.fragment.getString(R.string.dl_start),
            Toast.LENGTH_SHORT).show();
        parent.fragment.sharePopup.dismiss();
    }
}
