// Stand-in for Google Play services tasks (com.google.android.gms.tasks.Task): the result of
// work that ends later. Listeners are called through the main looper once the task is complete.
// Tasks are made and completed with TaskCompletionSource. No network calls.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    public abstract boolean isSuccessful();

    public abstract Exception getException();

    /** The result; throws IllegalStateException before completion, RuntimeException on failure. */
    public abstract TResult getResult();
}
