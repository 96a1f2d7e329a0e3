// Stand-in for AndroidX ViewPager: holds the pager adapter's pages (fragment views) and shows one at a time
// (setCurrentItem); no swiping. Pages are made when the adapter reports data (i()) or on the next main-looper
// turn after setAdapter; as in the real ViewPager, leaving the window does not remove them from their manager.
package androidx.viewpager.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {
    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    private final List<Object> items = new ArrayList<>();
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }
    };
    private FragmentPagerAdapter adapter;
    private int current;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FragmentPagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
            clearItems();
        }
        this.adapter = adapter;
        current = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            new Handler(Looper.getMainLooper()).post(this::populate);
        }
    }

    public FragmentPagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        if (adapter != null) {
            item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        }
        boolean changed = item != current;
        current = item;
        showCurrent();
        if (changed) {
            for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                listener.onPageSelected(item);
            }
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    private void populate() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        while (items.size() > count) {
            adapter.destroyItem(this, items.size() - 1, items.remove(items.size() - 1));
        }
        // AndroidX ViewPager keeps only the current page and, by default, one page on each side,
        // and destroys the rest. This stub instantiates and keeps every page.
        while (items.size() < count) {
            items.add(adapter.instantiateItem(this, items.size()));
        }
        current = Math.max(0, Math.min(current, count - 1));
        showCurrent();
    }

    private void dataSetChanged() {
        for (int i = 0; i < items.size(); i++) {
            if (adapter.getItemPosition(items.get(i)) == FragmentPagerAdapter.POSITION_NONE) {
                adapter.destroyItem(this, i, items.get(i));
                items.set(i, adapter.instantiateItem(this, i));
            }
        }
        populate();
    }

    private void showCurrent() {
        Object page = current < items.size() ? items.get(current) : null;
        if (page != null) {
            adapter.setPrimaryItem(this, current, page);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Pages that are not shown are set GONE here, where AndroidX lays them side by side
            // and scrolls between them.
            child.setVisibility(page != null && adapter.isViewFromObject(child, page) ? VISIBLE : GONE);
        }
    }

    private void clearItems() {
        for (int i = items.size() - 1; i >= 0; i--) {
            adapter.destroyItem(this, i, items.remove(i));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (adapter != null && items.isEmpty()) {
            new Handler(Looper.getMainLooper()).post(this::populate);
        }
    }
}
