// Stand-in for Material Components: AppBarLayout, a vertical LinearLayout; its ScrollingViewBehavior puts a
// CoordinatorLayout sibling below the app bar.
package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class AppBarLayout extends LinearLayout {

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public static class ScrollingViewBehavior extends CoordinatorLayout.Behavior {
        public ScrollingViewBehavior() {
        }

        @Override
        public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
            // Only places the child below the first visible AppBarLayout. The library's behavior
            // also moves the child as the bar's scroll offset changes.
            for (int i = 0; i < parent.getChildCount(); i++) {
                View bar = parent.getChildAt(i);
                if (bar instanceof AppBarLayout && bar.getVisibility() != GONE) {
                    int top = bar.getBottom();
                    int bottom = Math.max(top, parent.getHeight() - parent.getPaddingBottom());
                    child.measure(MeasureSpec.makeMeasureSpec(child.getWidth(), MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
                    child.layout(child.getLeft(), top, child.getRight(), bottom);
                    return true;
                }
            }
            return false;
        }
    }
}
