// Stand-in for QuickSDK's QuickSDK (a sign-in and billing service, not rebuilt): keeps the
// settings and the notifiers last given; the other stand-in classes answer through them.
package com.quicksdk;

import android.util.Log;

import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

/**
 * Holds one shared instance whose setters only log, store the value and return that same instance
 * for chaining. Each getter returns the last value stored, or null or false before any set. Sdk
 * and Payment answer through these notifiers.
 */
public class QuickSDK {
    private static final QuickSDK INSTANCE = new QuickSDK();
    private boolean debugMode;
    private boolean landScape;
    private InitNotifier initNotifier;
    private LoginNotifier loginNotifier;
    private LogoutNotifier logoutNotifier;
    private SwitchAccountNotifier switchAccountNotifier;
    private PayNotifier payNotifier;
    private ExitNotifier exitNotifier;

    public static QuickSDK getInstance() {
        return INSTANCE;
    }

    public QuickSDK setDebugMode(boolean debugMode) {
        Log.i("QuickSDK", "setDebugMode " + debugMode);
        this.debugMode = debugMode;
        return this;
    }

    public QuickSDK setIsLandScape(boolean landScape) {
        Log.i("QuickSDK", "setIsLandScape " + landScape);
        this.landScape = landScape;
        return this;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isLandScape() {
        return landScape;
    }

    public QuickSDK setInitNotifier(InitNotifier notifier) {
        Log.i("QuickSDK", "setInitNotifier " + notifier);
        initNotifier = notifier;
        return this;
    }

    public QuickSDK setLoginNotifier(LoginNotifier notifier) {
        Log.i("QuickSDK", "setLoginNotifier " + notifier);
        loginNotifier = notifier;
        return this;
    }

    public QuickSDK setLogoutNotifier(LogoutNotifier notifier) {
        Log.i("QuickSDK", "setLogoutNotifier " + notifier);
        logoutNotifier = notifier;
        return this;
    }

    public QuickSDK setSwitchAccountNotifier(SwitchAccountNotifier notifier) {
        Log.i("QuickSDK", "setSwitchAccountNotifier " + notifier);
        switchAccountNotifier = notifier;
        return this;
    }

    public QuickSDK setPayNotifier(PayNotifier notifier) {
        Log.i("QuickSDK", "setPayNotifier " + notifier);
        payNotifier = notifier;
        return this;
    }

    public QuickSDK setExitNotifier(ExitNotifier notifier) {
        Log.i("QuickSDK", "setExitNotifier " + notifier);
        exitNotifier = notifier;
        return this;
    }

    public InitNotifier getInitNotifier() {
        return initNotifier;
    }

    public LoginNotifier getLoginNotifier() {
        return loginNotifier;
    }

    public LogoutNotifier getLogoutNotifier() {
        return logoutNotifier;
    }

    public SwitchAccountNotifier getSwitchAccountNotifier() {
        return switchAccountNotifier;
    }

    public PayNotifier getPayNotifier() {
        return payNotifier;
    }

    public ExitNotifier getExitNotifier() {
        return exitNotifier;
    }
}
