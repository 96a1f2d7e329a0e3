// Stand-in for AndroidX Fragment: DialogFragment. Added without a container (show(), add(f, tag)) it
// builds its Dialog with onCreateDialog, puts onCreateView's view in it, shows it on start and hides it on stop;
// dismissing the dialog (or dismiss()) removes the fragment.
package androidx.fragment.app;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;

public class DialogFragment extends Fragment {
    public static final int STYLE_NORMAL = 0;
    public static final int STYLE_NO_FRAME = 2;
    public static final int STYLE_NO_INPUT = 3;

    private int style = STYLE_NORMAL;
    private int theme;
    private Dialog dialog;

    public void setStyle(int style, int theme) {
        this.style = style;
        this.theme = style == STYLE_NO_FRAME || style == STYLE_NO_INPUT ? android.R.style.Theme_Panel : 0;
        if (theme != 0) {
            this.theme = theme;
        }
    }

    public int getTheme() {
        return theme;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(requireContext(), theme);
    }

    public void show(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commit();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
        if (mManager != null) {
            mManager.beginTransaction().remove(this).commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (dialog != null) {
            dialog.hide();
        }
    }

    @Override
    void createView() {
        if (mContainer != null || mContainerId != 0) {
            super.createView();
            return;
        }
        dialog = onCreateDialog(null);
        if (style != STYLE_NORMAL) {
            // Any non-normal style only drops the title here; the library's STYLE_NO_INPUT also
            // makes the window not focusable and not touchable.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        mView = onCreateView(LayoutInflater.from(dialog.getContext()), null, null);
        if (mView != null) {
            dialog.setContentView(mView);
            onViewCreated(mView, null);
        }
        dialog.setOnDismissListener(d -> {
            dialog = null;
            if (mManager != null) {
                mManager.beginTransaction().remove(this).commit();
            }
        });
    }

    @Override
    void destroyView() {
        super.destroyView();
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dialog = null;
        }
    }
}
