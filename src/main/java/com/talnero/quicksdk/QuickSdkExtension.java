/*
 * Native-extension entry point: every requested context, whatever its type, is a new
 * QuickSdkContext, and initialize and dispose do nothing.
 */
package com.talnero.quicksdk;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public final class QuickSdkExtension implements FREExtension {

    @Override public FREContext createContext(String contextType) {
        return new QuickSdkContext();
    }

    @Override public void initialize() {
    }

    @Override public void dispose() {
    }
}
