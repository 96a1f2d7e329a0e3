// Stand-in for the tasks library (Play services Tasks' OnCompleteListener): the listener told when a task completes.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
