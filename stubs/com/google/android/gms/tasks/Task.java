// Stand-in for the tasks library (Play services Tasks' Task): the result of a piece of work that
// completes once, as a success or a failure. Completion listeners run on the main thread, posted,
// never inside the call that adds them.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Runnable> pending = new ArrayList<>();
    private boolean complete;
    private boolean success;

    /** Completes the task and tells its listeners. */
    public void complete(boolean success) {
        this.success = success;
        complete = true;
        for (Runnable r : pending) {
            main.post(r);
        }
        pending.clear();
    }

    /** Adds a completion listener that is dropped once the activity is destroyed. */
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        Runnable r = () -> {
            if (!activity.isDestroyed()) {
                listener.onComplete(this);
            }
        };
        if (complete) {
            main.post(r);
        } else {
            pending.add(r);
        }
        return this;
    }

    /** Whether the task completed with success. */
    public boolean isSuccessful() {
        return complete && success;
    }
}
