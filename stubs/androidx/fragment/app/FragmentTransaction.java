// Stand-in for AndroidX Fragment: FragmentTransaction (letter name o). b/c add into a container, add/d add
// without one (dialogs), l hide, o show, m remove; f commit and g commit allowing state loss both post the
// execution to the main looper; commitNow runs it at once.
package androidx.fragment.app;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class FragmentTransaction {
    private final FragmentManager manager;
    private final List<Runnable> ops = new ArrayList<>();

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    FragmentTransaction add(int containerId, ViewGroup container, Fragment fragment, String tag) {
        fragment.mManager = manager;
        ops.add(() -> manager.add(fragment, containerId, container, tag));
        return this;
    }

    public FragmentTransaction b(int containerId, Fragment fragment) {
        return add(containerId, null, fragment, null);
    }

    public FragmentTransaction c(int containerId, Fragment fragment, String tag) {
        return add(containerId, null, fragment, tag);
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        return add(0, null, fragment, tag);
    }

    public FragmentTransaction d(Fragment fragment, String tag) {
        return add(fragment, tag);
    }

    public FragmentTransaction l(Fragment fragment) {
        ops.add(() -> fragment.setHidden(true));
        return this;
    }

    public FragmentTransaction o(Fragment fragment) {
        ops.add(() -> fragment.setHidden(false));
        return this;
    }

    public FragmentTransaction m(Fragment fragment) {
        ops.add(() -> manager.remove(fragment));
        return this;
    }

    public int f() {
        manager.enqueue(this);
        return -1;
    }

    public int g() {
        return f();
    }

    public void commitNow() {
        run();
    }

    void run() {
        for (Runnable op : ops) {
            op.run();
        }
    }
}
