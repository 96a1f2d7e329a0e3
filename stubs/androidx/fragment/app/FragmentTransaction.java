// Stand-in for AndroidX Fragment: FragmentTransaction. add(id, f[, tag]) adds into a container, add(f, tag)
// without one (dialogs); commit and commitAllowingStateLoss both post the execution to the main looper;
// commitNow runs it at once.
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

    public FragmentTransaction add(int containerId, Fragment fragment) {
        return add(containerId, null, fragment, null);
    }

    public FragmentTransaction add(int containerId, Fragment fragment, String tag) {
        return add(containerId, null, fragment, tag);
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        return add(0, null, fragment, tag);
    }

    public FragmentTransaction hide(Fragment fragment) {
        ops.add(() -> fragment.setHidden(true));
        return this;
    }

    public FragmentTransaction show(Fragment fragment) {
        ops.add(() -> fragment.setHidden(false));
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        ops.add(() -> manager.remove(fragment));
        return this;
    }

    /**
     * AndroidX throws IllegalStateException on a second commit of the same transaction or once the
     * activity has saved its state. This stub queues the transaction again every time, with no
     * check.
     */
    public int commit() {
        manager.enqueue(this);
        return -1;
    }

    public int commitAllowingStateLoss() {
        return commit();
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
