package com.ixrovex.tdv.rockoftalk.statistics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixrovex.tdv.rockoftalk.R;

/**
 * Sends the app's analytics events through the tracker of the app's analytics configuration
 * (the same tracker NewsPlayApplication.getDefaultTracker hands out).
 */
public class TrackerUtil {

    /**
     * Sends one event hit. The value is optional (null leaves it out); callers pass a progress, a
     * percentage or a 1/0 outcome.
     */
    public static void onEvent(Context context, String category, String action, String label, Number value) {
        Tracker tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.global_tracker);
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label);
        if (value != null) {
            eventBuilder.setValue(value.longValue());
        }
        tracker.send(eventBuilder.build());
    }
}
