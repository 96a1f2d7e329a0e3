// Stand-in for AndroidX Fragment: n is FragmentPagerAdapter. c() count, e(i) title, q(i) page fragment,
// d(object) position (POSITION_NONE rebuilds the page), i() data changed. Pages are added to the given
// manager inside the ViewPager, tagged "android:switcher:<pager id>:<position>"; a page already in the
// manager under that tag is used again instead of q(i), as the real FragmentPagerAdapter does.
package androidx.fragment.app;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public abstract class n {
    public static final int POSITION_UNCHANGED = -1;
    public static final int POSITION_NONE = -2;

    private final FragmentManager manager;
    private final DataSetObservable observable = new DataSetObservable();
    private Fragment primary;

    public n(FragmentManager manager) {
        this.manager = manager;
    }

    public abstract int c();

    public abstract Fragment q(int position);

    public CharSequence e(int position) {
        return null;
    }

    public int d(Object object) {
        return POSITION_UNCHANGED;
    }

    public void i() {
        observable.notifyChanged();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = manager.findFragmentByTag("android:switcher:" + container.getId() + ":" + position);
        if (fragment != null) {
            return fragment;
        }
        fragment = q(position);
        if (!fragment.mAdded) {
            if (fragment != primary) {
                fragment.setUserVisibleHint(false);
            }
            manager.a().add(container.getId(), container, fragment,
                    "android:switcher:" + container.getId() + ":" + position).commitNow();
        }
        return fragment;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        manager.a().m((Fragment) object).commitNow();
    }

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (object != primary) {
            if (primary != null) {
                primary.setUserVisibleHint(false);
            }
            primary = (Fragment) object;
            primary.setUserVisibleHint(true);
        }
    }

    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
