// Stand-in for AndroidX CoordinatorLayout: a FrameLayout whose children's LayoutParams may
// carry a Behavior (setBehavior) that places the child after the frame layout pass.
package androidx.coordinatorlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class CoordinatorLayout extends FrameLayout {

    public CoordinatorLayout(Context context) {
        super(context);
    }

    public CoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams() instanceof LayoutParams) {
                Behavior behavior = ((LayoutParams) child.getLayoutParams()).getBehavior();
                if (behavior != null && child.getVisibility() != GONE) {
                    // The result is ignored and the frame pass has already placed the child; in
                    // the library a false result makes the parent place it.
                    behavior.onLayoutChild(this, child, getLayoutDirection());
                }
            }
        }
    }

    @Override
    public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Only layout reaches a behavior here, unlike the library's measure, touch and nested-scroll
     * hooks.
     */
    public abstract static class Behavior {
        public Behavior() {
        }

        /** Lays the child out itself; returns false to keep the frame layout's placement. */
        public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
            return false;
        }
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        private Behavior behavior;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public Behavior getBehavior() {
            return behavior;
        }

        public void setBehavior(Behavior behavior) {
            this.behavior = behavior;
        }
    }
}
