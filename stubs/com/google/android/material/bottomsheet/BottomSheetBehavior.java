// Stand-in for Material Components: BottomSheetBehavior of a BottomSheetDialog's sheet. from(sheet) finds it,
// setState(state) sets the state: HIDDEN hides the sheet and closes its dialog, EXPANDED/COLLAPSED show it.
package com.google.android.material.bottomsheet;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class BottomSheetBehavior extends CoordinatorLayout.Behavior {
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_HIDDEN = 5;

    private int state = STATE_COLLAPSED;
    View sheet;
    Runnable onHidden;

    public static BottomSheetBehavior from(View view) {
        if (!(view.getLayoutParams() instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) view.getLayoutParams()).getBehavior();
        if (!(behavior instanceof BottomSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with BottomSheetBehavior");
        }
        return (BottomSheetBehavior) behavior;
    }

    /**
     * Takes effect at once, with no animation or state callbacks. The library's behavior settles
     * the sheet and tells its callbacks.
     */
    public void setState(int state) {
        this.state = state;
        if (sheet != null) {
            sheet.setVisibility(state == STATE_HIDDEN ? View.GONE : View.VISIBLE);
        }
        if (state == STATE_HIDDEN && onHidden != null) {
            onHidden.run();
        }
    }
}
