/*
 * Runs when storage permission is denied and only dismisses the fragment's long-press popup, so
 * nothing is downloaded.
 */
package app.browser.sheets;

import com.yanzhenjie.permission.Action;

import java.util.List;

class SaveImageDismissAction implements Action<List<String>> {
    final SaveImageClickListener parent;

    SaveImageDismissAction(SaveImageClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onAction(List<String> permissions) {
        parent.fragment.sharePopup.dismiss();
    }
}
