// Stand-in for QuickSDK's AppConfig (a sign-in and billing service, not rebuilt): keeps the
// product code and key.
package com.quicksdk.utility;

import android.util.Log;

public class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();
    private String productCode;
    private String productKey;

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public void setProductCode(String productCode) {
        Log.i("QuickSDK", "AppConfig.setProductCode " + productCode);
        this.productCode = productCode;
    }

    public void setProductKey(String productKey) {
        Log.i("QuickSDK", "AppConfig.setProductKey " + productKey);
        this.productKey = productKey;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProductKey() {
        return productKey;
    }
}
