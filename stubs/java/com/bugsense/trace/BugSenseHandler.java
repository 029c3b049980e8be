// Stand-in for BugSense BugSenseHandler: crash-reporting calls that only write to Log.
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public final class BugSenseHandler {
    private static final String TAG = "BugSenseHandler";

    private BugSenseHandler() {
    }

    /**
     * This stub only logs; the real handler starts a crash-reporting session for apiKey.
     */
    public static void initAndStartSession(Context context, String apiKey) {
        Log.d(TAG, "initAndStartSession");
    }

    public static void sendException(Exception e) {
        Log.w(TAG, "sendException", e);
    }

    public static void closeSession(Context context) {
        Log.d(TAG, "closeSession");
    }
}
