package com.galrelio.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Enum singleton that records the screens viewed and the events of the app. No analytics service
 * is joined: once init has run, each view and event is written to the log under the tag
 * "Analytics"; before that they are dropped.
 */
public enum AnalyticsManager {

    INSTANCE;

    private static final String TAG = "Analytics";
    private Context applicationContext = null;

    public void init(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public void sendView(String viewName) {
        if (applicationContext != null) {
            Log.i(TAG, "view " + viewName);
        }
    }

    public void sendEvent(String category, String action, String label, long value) {
        if (applicationContext != null) {
            Log.i(TAG, "event " + category + "/" + action + "/" + label + "/" + value);
        }
    }
}
