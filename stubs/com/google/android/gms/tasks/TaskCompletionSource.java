// Stand-in for Google Play services tasks (com.google.android.gms.tasks.TaskCompletionSource):
// makes a Task and completes it once, with a result or an exception. Listeners run through the
// main looper. No network calls.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TaskCompletionSource<TResult> {

    private final SimpleTask task = new SimpleTask();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        task.complete(result, null);
    }

    /**
     * A null exception is accepted and leaves a successful task with a null result, whereas Play
     * services rejects null with a NullPointerException.
     */
    public void setException(Exception exception) {
        task.complete(null, exception);
    }

    private class SimpleTask extends Task<TResult> {

        private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();
        private boolean complete;
        private TResult result;
        private Exception exception;

        synchronized void complete(TResult result, Exception exception) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            this.complete = true;
            this.result = result;
            this.exception = exception;
            for (OnCompleteListener<TResult> listener : listeners) {
                post(listener);
            }
            listeners.clear();
        }

        private void post(final OnCompleteListener<TResult> listener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(SimpleTask.this);
                }
            });
        }

        @Override
        public synchronized Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
            if (complete) {
                post(listener);
            } else {
                listeners.add(listener);
            }
            return this;
        }

        @Override
        public synchronized boolean isSuccessful() {
            return complete && exception == null;
        }

        @Override
        public synchronized Exception getException() {
            return exception;
        }

        @Override
        public synchronized TResult getResult() {
            if (!complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (exception != null) {
                // A failure comes back as a plain RuntimeException around the cause, whereas Play
                // services throws its RuntimeExecutionException subclass.
                throw new RuntimeException(exception);
            }
            return result;
        }
    }
}
