// Stand-in for Play services wallet's AutoResolveHelper (the wallet library isn't served): hands
// the task's outcome to the activity's onActivityResult under the request code; the stand-in
// Google Pay always fails, which arrives as RESULT_ERROR.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class AutoResolveHelper {
    public static final int RESULT_ERROR = 1;

    private AutoResolveHelper() {
    }

    public static <T> void resolveTask(Task<T> task, Activity activity, int requestCode) {
        Intent data = new Intent();
        int resultCode = Activity.RESULT_OK;
        if (!task.isSuccessful()) {
            resultCode = RESULT_ERROR;
            // A message string here, where Play services stores a Status.
            data.putExtra("com.google.android.gms.common.api.AutoResolveHelper.status", task.getException().getMessage());
        }
        try {
            activity.createPendingResult(requestCode, data, PendingIntent.FLAG_ONE_SHOT).send(activity, resultCode, null);
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
    }
}
