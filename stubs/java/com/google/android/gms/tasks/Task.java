// Stand-in for Play services' Task (Play services can't run under Robolectric): a finished task.
// The only tasks made here are Google Pay's, which fail.
package com.google.android.gms.tasks;

public final class Task<T> {
    private final Exception exception;

    private Task(Exception exception) {
        this.exception = exception;
    }

    public static <T> Task<T> forException(Exception exception) {
        return new Task<>(exception);
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }
}
