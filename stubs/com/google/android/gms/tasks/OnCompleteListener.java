// Stand-in for Google Play services tasks (com.google.android.gms.tasks.OnCompleteListener).
// No network calls.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
