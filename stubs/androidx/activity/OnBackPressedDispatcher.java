// Stand-in for AndroidX Activity: OnBackPressedDispatcher. Back goes to the latest added enabled callback, as in
// the real library a hidden fragment's too (it stays started); with none, the activity's own Back runs.
// A callback added with a fragment as owner is removed when that fragment is destroyed.
package androidx.activity;

import java.util.ArrayList;
import java.util.List;

public final class OnBackPressedDispatcher {
    final List<OnBackPressedCallback> callbacks = new ArrayList<>();
    private final Runnable fallback;

    public OnBackPressedDispatcher(Runnable fallback) {
        this.fallback = fallback;
    }

    /**
     * Added at once whatever the owner's state, and a re-add moves it to the end; the library adds
     * it only while the owner is started and would list it twice.
     */
    public void addCallback(Object owner, OnBackPressedCallback callback) {
        callback.remove();
        callback.owner = owner;
        callback.dispatcher = this;
        callbacks.add(callback);
    }

    /** Drops the callbacks added with this owner (called when a fragment is destroyed). */
    public void removeCallbacksOf(Object owner) {
        for (OnBackPressedCallback callback : new ArrayList<>(callbacks)) {
            if (callback.owner == owner) {
                callback.remove();
            }
        }
    }

    public void onBackPressed() {
        OnBackPressedCallback callback = active();
        if (callback != null) {
            callback.handleOnBackPressed();
        } else {
            fallback.run();
        }
    }

    private OnBackPressedCallback active() {
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            OnBackPressedCallback callback = callbacks.get(i);
            if (callback.isEnabled()) {
                return callback;
            }
        }
        return null;
    }
}
