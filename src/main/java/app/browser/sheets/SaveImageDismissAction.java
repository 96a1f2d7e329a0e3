package app.browser.sheets;

import java.util.List;

class SaveImageDismissAction implements com.yanzhenjie.permission.a_2<List<String>> {
    final SaveImageClickListener parent;

    SaveImageDismissAction(SaveImageClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void a(List<String> permissions) {
        parent.fragment.sharePopup.dismiss();
    }
}
