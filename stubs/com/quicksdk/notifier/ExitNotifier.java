// Stand-in for QuickSDK's ExitNotifier (a sign-in and billing service, not rebuilt).
package com.quicksdk.notifier;

public interface ExitNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
