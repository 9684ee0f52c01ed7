// Stand-in for QuickSDK's User (a sign-in and billing service, not rebuilt). The account that the
// person picks at the SDK's login window, and the SDK's own account switch menu, are stand-in calls
// made by a test or the example.
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

public class User {
    private static final User INSTANCE = new User();
    private String chosenUid;
    private GameRoleInfo gameRoleInfo;
    private boolean roleCreated;

    public static User getInstance() {
        return INSTANCE;
    }

    /** Stand-in call: the account that the next login answers with; null cancels the login. */
    public void chooseAccount(String uid) {
        Log.i("QuickSDK", "User.chooseAccount " + uid);
        chosenUid = uid;
    }

    /** Stand-in call: the person switches to another account in the SDK's own menu. */
    public void switchAccount(String uid) {
        Log.i("QuickSDK", "User.switchAccount " + uid);
        chosenUid = uid;
        QuickSDK.getInstance().getSwitchAccountNotifier().onSuccess(userInfo(uid));
    }

    /**
     * In this stub, login opens no window and calls the login notifier at once, before it returns:
     * onCancel if no account was chosen, otherwise onSuccess with a UserInfo that holds only the
     * UID. QuickSDK instead answers after the person acts in its login window.
     */
    public void login(Activity activity) {
        Log.i("QuickSDK", "User.login " + activity + " account " + chosenUid);
        if (chosenUid == null) {
            QuickSDK.getInstance().getLoginNotifier().onCancel();
        } else {
            QuickSDK.getInstance().getLoginNotifier().onSuccess(userInfo(chosenUid));
        }
    }

    public void logout(Activity activity) {
        Log.i("QuickSDK", "User.logout " + activity);
        QuickSDK.getInstance().getLogoutNotifier().onSuccess();
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreate) {
        Log.i("QuickSDK", "User.setGameRoleInfo " + roleInfo + " create " + isCreate);
        gameRoleInfo = roleInfo;
        roleCreated = isCreate;
    }

    public GameRoleInfo getGameRoleInfo() {
        return gameRoleInfo;
    }

    public boolean isRoleCreated() {
        return roleCreated;
    }

    private static UserInfo userInfo(String uid) {
        UserInfo user = new UserInfo();
        user.setUID(uid);
        return user;
    }
}
