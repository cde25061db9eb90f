// Stand-in for Google Play services' SmsRetrieverClient; the host is absent here.
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class SmsRetrieverClient {
    SmsRetrieverClient() {
    }

    /** Starts waiting for one SMS (see SmsRetriever.deliverSms). */
    public Task<Void> startSmsRetriever() {
        synchronized (SmsRetriever.class) {
            SmsRetriever.waiting = true;
        }
        // This never fails, though Play services' task can.
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
