// Stand-in for QuickSDK's Sdk (a sign-in and billing service, not rebuilt): init and exit answer
// through the notifiers set on QuickSDK; every call is recorded as a step, oldest first.
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Sdk {
    private static final Sdk INSTANCE = new Sdk();
    private final List<String> steps = new ArrayList<String>();

    public static Sdk getInstance() {
        return INSTANCE;
    }

    /** The steps received, such as "init CODE KEY" or "onResume"; a test may clear them. */
    public List<String> steps() {
        return steps;
    }

    public void init(Activity activity, String productCode, String productKey) {
        record("init " + productCode + " " + productKey, activity);
        QuickSDK.getInstance().getInitNotifier().onSuccess();
    }

    public void onCreate(Activity activity) {
        record("onCreate", activity);
    }

    public void onResume(Activity activity) {
        record("onResume", activity);
    }

    public void onPause(Activity activity) {
        record("onPause", activity);
    }

    public void onDestroy(Activity activity) {
        record("onDestroy", activity);
    }

    public void exit(Activity activity) {
        record("exit", activity);
        QuickSDK.getInstance().getExitNotifier().onSuccess();
    }

    private void record(String step, Activity activity) {
        Log.i("QuickSDK", "Sdk." + step + " " + activity);
        steps.add(step);
    }
}
