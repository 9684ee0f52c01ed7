// Stand-in for the AIR runtime's FREContext (a host program, not rebuilt). The host attaches the
// game's activity and reads the status events in the order that they were dispatched.
package com.adobe.fre;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.Queue;

public abstract class FREContext {
    private Activity activity;
    private final Queue<String[]> statusEvents = new ArrayDeque<String[]>();

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return activity;
    }

    /**
     * The AIR runtime sends this event to ActionScript asynchronously; this stub only queues it
     * for nextStatusEvent.
     */
    public void dispatchStatusEventAsync(String code, String level) {
        Log.i("FREContext", "dispatchStatusEventAsync " + code + " " + level);
        statusEvents.add(new String[] {code, level});
    }

    /** The host's part: attaches the activity that getActivity gives. */
    public void attachActivity(Activity activity) {
        this.activity = activity;
    }

    /** The host's part: the oldest status event not read yet, as {code, level}, or null. */
    public String[] nextStatusEvent() {
        return statusEvents.poll();
    }
}
