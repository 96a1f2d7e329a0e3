// Stand-in for AndroidX Fragment: FragmentPagerAdapter. A getItemPosition of POSITION_NONE rebuilds the
// page. Pages are added to the given manager inside the ViewPager, tagged
// "android:switcher:<pager id>:<position>"; a page already in the manager under that tag is used again
// instead of getItem(i), as the real FragmentPagerAdapter does.
package androidx.fragment.app;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter {
    public static final int POSITION_UNCHANGED = -1;
    public static final int POSITION_NONE = -2;

    private final FragmentManager manager;
    private final DataSetObservable observable = new DataSetObservable();
    private Fragment primary;

    public FragmentPagerAdapter(FragmentManager manager) {
        this.manager = manager;
    }

    public abstract int getCount();

    public abstract Fragment getItem(int position);

    public CharSequence getPageTitle(int position) {
        return null;
    }

    public int getItemPosition(Object object) {
        return POSITION_UNCHANGED;
    }

    public void notifyDataSetChanged() {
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
        fragment = getItem(position);
        if (!fragment.mAdded) {
            if (fragment != primary) {
                fragment.setUserVisibleHint(false);
            }
            manager.beginTransaction().add(container.getId(), container, fragment,
                    "android:switcher:" + container.getId() + ":" + position).commitNow();
        }
        return fragment;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        // AndroidX FragmentPagerAdapter detaches the fragment, which keeps it in the manager under
        // its tag so instantiateItem can attach it again. This stub removes it, so a page built
        // later comes from getItem.
        manager.beginTransaction().remove((Fragment) object).commitNow();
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
