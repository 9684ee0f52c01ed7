// Stand-in for QuickSDK's UserInfo (a sign-in and billing service, not rebuilt): the account that
// logged in.
package com.quicksdk.entity;

public class UserInfo extends Fields {
    public void setUID(String uid) {
        put("UID", uid);
    }

    public String getUID() {
        return (String) get("UID");
    }
}
