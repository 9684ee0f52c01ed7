// Stand-in for QuickSDK's QuickSdkApplication (a sign-in and billing service, not rebuilt): the
// Application class that a game's own Application extends.
package com.quicksdk;

import android.app.Application;

public class QuickSdkApplication extends Application {
}
