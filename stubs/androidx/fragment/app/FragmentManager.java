// Stand-in for AndroidX Fragment: FragmentManager of an AppCompatActivity. Transactions (beginTransaction()) run their
// operations in order when executed: commit posts the execution to the main looper (it also runs when the
// activity starts or resumes, or on executePendingTransactions()); added fragments follow the activity's state.
package androidx.fragment.app;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    public static final int NONE = 0;
    public static final int CREATED = 1;
    public static final int VIEW_CREATED = 2;
    public static final int STARTED = 3;
    public static final int RESUMED = 4;

    final AppCompatActivity host;
    private final List<Fragment> added = new ArrayList<>();
    private final List<FragmentTransaction> pending = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int state = NONE;

    public FragmentManager(AppCompatActivity host) {
        this.host = host;
    }

    public FragmentTransaction beginTransaction() {
        return new BackStackRecord(this);
    }

    public Fragment findFragmentByTag(String tag) {
        for (int i = added.size() - 1; i >= 0; i--) {
            if (tag != null && tag.equals(added.get(i).mTag)) {
                return added.get(i);
            }
        }
        return null;
    }

    public List<Fragment> getFragments() {
        return new ArrayList<>(added);
    }

    /** No transaction is ever put on a back stack by the app, so there is nothing to pop. */
    public void popBackStack() {
    }

    /**
     * AndroidX throws IllegalStateException when this runs off the host's main thread or while
     * transactions are already executing. This stub has neither check and runs the queue on
     * whatever thread calls it.
     */
    public boolean executePendingTransactions() {
        boolean ran = false;
        FragmentTransaction next;
        while ((next = nextPending()) != null) {
            next.run();
            ran = true;
        }
        return ran;
    }

    private FragmentTransaction nextPending() {
        synchronized (pending) {
            return pending.isEmpty() ? null : pending.remove(0);
        }
    }

    /** Moves every added fragment to the activity's new state (called by AppCompatActivity). */
    public void dispatch(int newState) {
        state = newState;
        for (Fragment fragment : new ArrayList<>(added)) {
            if (fragment.mAdded) {
                fragment.moveTo(state);
            }
        }
    }

    /** A commit may come from any thread (an HTTP callback's, say); it runs on the main thread. */
    void enqueue(FragmentTransaction transaction) {
        synchronized (pending) {
            pending.add(transaction);
        }
        handler.post(this::executePendingTransactions);
    }

    void add(Fragment fragment, int containerId, android.view.ViewGroup container, String tag) {
        if (added.contains(fragment)) {
            throw new IllegalStateException("Fragment already added: " + fragment);
        }
        fragment.mManager = this;
        fragment.mContainerId = containerId;
        fragment.mContainer = container;
        if (tag != null) {
            fragment.mTag = tag;
        }
        added.add(fragment);
        fragment.mAdded = true;
        fragment.moveTo(state);
    }

    void remove(Fragment fragment) {
        if (!added.remove(fragment)) {
            return;
        }
        fragment.mAdded = false;
        fragment.moveTo(NONE);
        fragment.mManager = null;
        fragment.mContainer = null;
        fragment.mContainerId = 0;
        fragment.mTag = null;
        fragment.mHidden = false;
    }
}
