// Stand-in for AndroidX RecyclerView: shows one row per adapter item, each made by the adapter's
// onCreateViewHolder (with its view type) and bound by onBindViewHolder. When the adapter reports a change,
// the rows already there are bound again where their view type is the same; rows are created only for new
// items or a changed type. Rows are laid out in the layout manager's columns (1 for LinearLayoutManager),
// each row going to the shortest column. A vertical drag scrolls the list within its content. Every row is
// kept as a view: no recycling.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {
    private Adapter<?> adapter;
    private LayoutManager layoutManager;
    private boolean building;
    private boolean dirty;
    private final List<ViewHolder> holders = new ArrayList<>();
    private int contentHeight;
    private float lastY;
    private boolean dragging;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        requestLayout();
    }

    public void setAdapter(Adapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.view = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.view = this;
        }
        holders.clear();
        removeAllViews();
        rebuild();
    }

    void rebuild() {
        // AndroidX refuses a change notice during layout with IllegalStateException. Here a notice
        // that arrives while rows are built or bound only marks the list dirty, and the loop below
        // builds it again.
        if (building) {
            dirty = true;
            return;
        }
        building = true;
        try {
            do {
                dirty = false;
                int count = adapter == null ? 0 : adapter.getItemCount();
                while (holders.size() > count) {
                    holders.remove(holders.size() - 1);
                    removeViewAt(holders.size());
                }
                for (int i = 0; i < count; i++) {
                    int type = adapter.getItemViewType(i);
                    ViewHolder holder = i < holders.size() ? holders.get(i) : null;
                    if (holder == null || holder.viewType != type) {
                        holder = adapter.onCreateViewHolder(this, type);
                        holder.viewType = type;
                        if (i < holders.size()) {
                            holders.set(i, holder);
                            removeViewAt(i);
                        } else {
                            holders.add(holder);
                        }
                        addView(holder.itemView, i);
                    }
                    adapter.bind(holder, i);
                }
            } while (dirty);
        } finally {
            building = false;
        }
    }

    private int spans() {
        // With no layout manager, AndroidX skips layout and shows no rows. Here the rows still lay
        // out in one column.
        return layoutManager == null ? 1 : layoutManager.spans;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int column = Math.max(0, (width - getPaddingLeft() - getPaddingRight()) / spans());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            child.measure(
                    getChildMeasureSpec(MeasureSpec.makeMeasureSpec(column, MeasureSpec.EXACTLY),
                            lp.leftMargin + lp.rightMargin, lp.width),
                    getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                            lp.topMargin + lp.bottomMargin, lp.height));
        }
        int height = place(column, false) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        contentHeight = place(Math.max(0, (r - l - getPaddingLeft() - getPaddingRight()) / spans()), true)
                + getPaddingTop() + getPaddingBottom();
        scrollTo(0, getScrollY());
    }

    /** Keeps the scroll within the content: from the first row's top to the last row's bottom. */
    @Override
    public void scrollTo(int x, int y) {
        // AndroidX RecyclerView ignores scrollTo and only logs that absolute scrolling is
        // unsupported. This stub scrolls to y clamped to the content: with content 1000 and height
        // 400, y stays within 0..600.
        super.scrollTo(0, Math.max(0, Math.min(y, contentHeight - getHeight())));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return drag(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        drag(event);
        return true;
    }

    /** Follows a vertical drag once it passes the touch slop; returns whether one is under way. */
    private boolean drag(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = lastY - event.getY();
                if (!dragging && Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    scrollBy(0, (int) dy);
                    lastY = event.getY();
                }
                break;
            // Releasing ends the drag with no fling. AndroidX would keep scrolling at the release
            // velocity.
            default:
                dragging = false;
        }
        return dragging;
    }

    /** Puts each visible row at the bottom of the shortest column; returns the tallest column's height. */
    private int place(int column, boolean layout) {
        int[] heights = new int[spans()];
        int tallest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int s = 0;
            for (int j = 1; j < heights.length; j++) {
                if (heights[j] < heights[s]) {
                    s = j;
                }
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int left = getPaddingLeft() + s * column + lp.leftMargin;
            int top = getPaddingTop() + heights[s] + lp.topMargin;
            if (layout) {
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
            heights[s] += lp.topMargin + child.getMeasuredHeight() + lp.bottomMargin;
            tallest = Math.max(tallest, heights[s]);
        }
        return tallest;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public abstract static class LayoutManager {
        final int spans;

        LayoutManager(int spans) {
            this.spans = Math.max(1, spans);
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int viewType;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView view;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (view != null) {
                view.rebuild();
            }
        }

        /** The rows are bound again. */
        public final void notifyItemRangeChanged(int positionStart, int itemCount) {
            // AndroidX rebinds only the itemCount rows from positionStart. This runs a full
            // rebuild and ignores both arguments.
            notifyDataSetChanged();
        }

        @SuppressWarnings("unchecked")
        void bind(ViewHolder holder, int position) {
            onBindViewHolder((VH) holder, position);
        }
    }
}
