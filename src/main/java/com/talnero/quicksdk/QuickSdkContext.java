/*
 * Bridges an Adobe AIR native-extension caller to the QuickSDK Android SDK. Each exported function
 * name maps to a Command that runs the matching SDK call on the activity's UI thread. Results
 * reach the caller only as asynchronous status events, never as return values. The SDK notifiers
 * are registered on the first init and turn SDK callbacks into events such as LoginSDK, LogoutSDK,
 * PaySDK and QuickSDKError. Login state is shared through QuickSdkApplication's current UID, which
 * login and account switching set and logout clears. Role and payment calls read loosely typed
 * payload properties and substitute fixed defaults for any missing or blank field.
 */
package com.talnero.quicksdk;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import java.util.HashMap;
import java.util.Map;

public final class QuickSdkContext extends FREContext {

    /**
     * Passed with PRODUCT_KEY to Sdk.init as the product credentials.
     */
    private static final String PRODUCT_CODE = "YOUR_PRODUCT_CODE";
    private static final String PRODUCT_KEY = "YOUR_PRODUCT_KEY";
    /**
     * Guards installNotifiers so repeated InitSDK calls don't register the callbacks again. It is
     * set before registration, so an exception during registration means later inits skip it.
     */
    private boolean notifiersReady;

    /**
     * Maps the exported names to Commands keyed by short internal names. QuitSDK maps to the SDK's
     * exit and SetRoleDataSDK to role submission.
     */
    @Override public Map<String, FREFunction> getFunctions() {
        Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
        functions.put("InitSDK", new Command("init"));
        functions.put("LoginSDK", new Command("login"));
        functions.put("LogoutSDK", new Command("logout"));
        functions.put("QuitSDK", new Command("exit"));
        functions.put("DestroySDK", new Command("destroy"));
        functions.put("PauseSDK", new Command("pause"));
        functions.put("ResumeSDK", new Command("resume"));
        functions.put("SetRoleDataSDK", new Command("role"));
        functions.put("PaySDK", new Command("pay"));
        return functions;
    }

    /**
     * Releases the SDK against the current activity when the context is disposed, and is skipped
     * if no activity is attached. DestroySDK does the same on demand.
     */
    @Override public void dispose() {
        Activity activity = getActivity();
        if (activity != null) {
            Sdk.getInstance().onDestroy(activity);
        }
    }

    /**
     * One dispatcher class serves every exported function and picks the SDK action from the name
     * given at construction.
     */
    private final class Command implements FREFunction {
        private final String name;

        private Command(String name) {
            this.name = name;
        }

        /**
         * Always returns null at once. Any outcome arrives later as a status event, either from a
         * notifier or from the catch below.
         */
        @Override public FREObject call(FREContext context, final FREObject[] args) {
            final Activity activity = getActivity();
            if (activity == null) {
                // Without an activity nothing is scheduled, and the caller gets only this error
                // event.
                dispatchStatusEventAsync("QuickSDKError", "Activity unavailable");
                return null;
            }

            // The SDK work is posted to the UI thread, so call returns before that work starts.
            // This is why args and activity are final captures.
            activity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    try {
                        if ("init".equals(name)) {
                            init(activity);
                        } else if ("login".equals(name)) {
                            // A cached UID short-circuits login: the caller gets LoginSDK with
                            // that UID immediately and no SDK login is started. Only a null or
                            // empty UID triggers a real login.
                            String cachedUid = QuickSdkApplication.getCurrentUid();
                            if (!isEmpty(cachedUid)) {
                                dispatchStatusEventAsync("LoginSDK", cachedUid);
                            } else {
                                User.getInstance().login(activity);
                            }
                        } else if ("logout".equals(name)) {
                            User.getInstance().logout(activity);
                        } else if ("exit".equals(name)) {
                            Sdk.getInstance().exit(activity);
                        } else if ("destroy".equals(name)) {
                            Sdk.getInstance().onDestroy(activity);
                        } else if ("pause".equals(name)) {
                            Sdk.getInstance().onPause(activity);
                        } else if ("resume".equals(name)) {
                            Sdk.getInstance().onResume(activity);
                        } else if ("role".equals(name) && args.length > 0) {
                            submitRole(activity, args[0], false);
                        } else if ("pay".equals(name) && args.length > 0) {
                            pay(activity, args[0]);
                        }
                    } catch (Throwable error) {
                        dispatchStatusEventAsync("QuickSDKError", error.toString());
                    }
                }
            });
            return null;
        }
    }

    private void init(Activity activity) {
        // Notifiers are installed before Sdk.init so the init result already has a listener.
        // onCreate follows init.
        installNotifiers();
        QuickSDK.getInstance()
                .setDebugMode(true)
                .setIsLandScape(true);
        Sdk.getInstance().init(activity, PRODUCT_CODE, PRODUCT_KEY);
        Sdk.getInstance().onCreate(activity);
    }

    private void installNotifiers() {
        if (notifiersReady) {
            return;
        }
        notifiersReady = true;

        // Each SDK failure callback is sent as QuickSDKError with a fixed prefix for the
        // operation. safe() turns a null message into an empty string.
        QuickSDK.getInstance()
                .setInitNotifier(new InitNotifier() {
                    @Override public void onSuccess() {
                        dispatchStatusEventAsync("InitSDK", "success");
                    }

                    @Override public void onFailed(String message, String trace) {
                        dispatchStatusEventAsync("QuickSDKError", "初始化失败：" + safe(message));
                    }
                })
                .setLoginNotifier(new LoginNotifier() {
                    @Override public void onSuccess(UserInfo userInfo) {
                        // A success without a UID is reported as an error and leaves the cached
                        // UID unchanged.
                        if (userInfo == null || isEmpty(userInfo.getUID())) {
                            dispatchStatusEventAsync("QuickSDKError", "登录成功但未返回 UID");
                            return;
                        }
                        QuickSdkApplication.setCurrentUid(userInfo.getUID());
                        dispatchStatusEventAsync("LoginSDK", userInfo.getUID());
                    }

                    @Override public void onCancel() {
                        // A cancelled login is sent under the LogoutSDK event name with the value
                        // cancel, so the caller must check the value to tell it from a real
                        // logout.
                        dispatchStatusEventAsync("LogoutSDK", "cancel");
                    }

                    @Override public void onFailed(String message, String trace) {
                        dispatchStatusEventAsync("QuickSDKError", "登录失败：" + safe(message));
                    }
                })
                .setLogoutNotifier(new LogoutNotifier() {
                    @Override public void onSuccess() {
                        // Clearing to the empty string makes the next LoginSDK command go through
                        // the SDK instead of the cache.
                        QuickSdkApplication.setCurrentUid("");
                        dispatchStatusEventAsync("LogoutSDK", "success");
                    }

                    @Override public void onFailed(String message, String trace) {
                        dispatchStatusEventAsync("QuickSDKError", "注销失败：" + safe(message));
                    }
                })
                .setSwitchAccountNotifier(new SwitchAccountNotifier() {
                    @Override public void onSuccess(UserInfo userInfo) {
                        // A switch is reported exactly like a login. A switch that returns no UID
                        // sends no event at all.
                        if (userInfo != null && !isEmpty(userInfo.getUID())) {
                            QuickSdkApplication.setCurrentUid(userInfo.getUID());
                            dispatchStatusEventAsync("LoginSDK", userInfo.getUID());
                        }
                    }

                    // A cancelled switch sends no event.
                    @Override public void onCancel() {
                    }

                    @Override public void onFailed(String message, String trace) {
                        dispatchStatusEventAsync("QuickSDKError", "切换账号失败：" + safe(message));
                    }
                })
                .setPayNotifier(new PayNotifier() {
                    @Override public void onSuccess(String sdkOrderId, String cpOrderId, String extrasParams) {
                        // Only the caller's order ID is forwarded; the SDK order ID and extras are
                        // not passed on.
                        dispatchStatusEventAsync("PaySDK", safe(cpOrderId));
                    }

                    @Override public void onCancel(String cpOrderId) {
                        dispatchStatusEventAsync("PayCancelSDK", safe(cpOrderId));
                    }

                    @Override public void onFailed(String cpOrderId, String message, String trace) {
                        dispatchStatusEventAsync("QuickSDKError", "支付失败：" + safe(message));
                    }
                })
                .setExitNotifier(new ExitNotifier() {
                    @Override public void onSuccess() {
                        dispatchStatusEventAsync("QuitSDK", "success");
                    }

                    @Override public void onFailed(String message, String trace) {
                        dispatchStatusEventAsync("QuickSDKError", "退出失败：" + safe(message));
                    }
                });
    }

    private void submitRole(Activity activity, FREObject payload, boolean isCreate) {
        // isCreate is always false from the only caller.
        User.getInstance().setGameRoleInfo(activity, role(payload), isCreate);
    }

    private void pay(Activity activity, FREObject payload) {
        OrderInfo order = new OrderInfo();
        // A missing or blank orderId falls back to the current time in milliseconds as a decimal
        // string.
        order.setCpOrderID(nonEmpty(value(payload, "orderId", ""), Long.toString(System.currentTimeMillis())));
        order.setGoodsID(nonEmpty(value(payload, "propId", ""), "1"));
        String goodsName = nonEmpty(value(payload, "propName", ""), "钻石");
        order.setGoodsName(goodsName);
        // The description defaults to the goods name already resolved above, default included.
        order.setGoodsDesc(nonEmpty(value(payload, "goodsDesc", ""), goodsName));
        order.setCount(1);
        // paySum sets both price and amount, with count fixed at 1. A missing or non-numeric
        // paySum gives 0 for both.
        order.setPrice(number(payload, "paySum", 0));
        order.setAmount(number(payload, "paySum", 0));
        // callbackURL skips nonEmpty, so it can stay an empty string.
        order.setCallbackUrl(value(payload, "callbackURL", ""));
        // extrasParams takes precedence, then passId, then a fixed default text.
        order.setExtrasParams(nonEmpty(value(payload, "extrasParams", ""), nonEmpty(value(payload, "passId", ""), "透传参数")));

        // The same payload also supplies the role sent with the payment, so pay payloads may carry
        // role fields too.
        Payment.getInstance().pay(activity, order, role(payload));
    }

    /**
     * Builds role info field by field. Every blank or missing property is replaced by a non-empty
     * hard-coded default, so no field of the result is empty.
     */
    private GameRoleInfo role(FREObject payload) {
        GameRoleInfo role = new GameRoleInfo();
        // Accepts serverId first, then ServerID, then "1".
        role.setServerID(nonEmpty(value(payload, "serverId", ""), nonEmpty(value(payload, "ServerID", ""), "1")));
        role.setServerName(nonEmpty(value(payload, "serverName", ""), "火星服务器"));
        role.setGameRoleName(nonEmpty(value(payload, "nickname", ""), "裁决之剑"));
        role.setGameRoleID(nonEmpty(value(payload, "userId", ""), "1121121"));
        role.setGameUserLevel(nonEmpty(value(payload, "lv", ""), "12"));
        role.setVipLevel(nonEmpty(value(payload, "vip", ""), "9"));
        role.setGameBalance(nonEmpty(value(payload, "balance", ""), "5000"));
        role.setPartyName(nonEmpty(value(payload, "partyName", ""), "无敌联盟"));
        role.setPartyId(nonEmpty(value(payload, "partyId", ""), "1100"));
        role.setRoleCreateTime(nonEmpty(value(payload, "createTime", ""), "1473141432"));
        role.setGameRoleGender(nonEmpty(value(payload, "gender", ""), "男"));
        role.setGameRolePower(nonEmpty(value(payload, "power", ""), "38"));
        role.setProfessionId(nonEmpty(value(payload, "professionId", ""), "38"));
        role.setProfession(nonEmpty(value(payload, "profession", ""), "法师"));
        role.setPartyRoleId(nonEmpty(value(payload, "partyRoleId", ""), "11"));
        role.setPartyRoleName(nonEmpty(value(payload, "partyRoleName", ""), "帮主"));
        role.setFriendlist(nonEmpty(value(payload, "friendlist", ""), "无"));
        return role;
    }

    private static String nonEmpty(String value, String fallback) {
        // Whitespace-only counts as empty here, unlike isEmpty: for example "  " returns the
        // fallback.
        return value == null || value.trim().length() == 0 ? fallback : value;
    }

    /**
     * A null property, a null string or any exception, such as a missing property or a non-string
     * value, yields the fallback.
     */
    private static String value(FREObject object, String name, String fallback) {
        try {
            FREObject value = object.getProperty(name);
            if (value != null) {
                String text = value.getAsString();
                return text == null ? fallback : text;
            }
        } catch (Throwable ignored) {
        }
        return fallback;
    }

    private static double number(FREObject object, String name, double fallback) {
        try {
            FREObject value = object.getProperty(name);
            // Any exception, such as a non-numeric property, yields the fallback.
            return value == null ? fallback : value.getAsDouble();
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    private static boolean isEmpty(String value) {
        // Does not trim, unlike nonEmpty; used for UIDs.
        return value == null || value.length() == 0;
    }

    private static String safe(String value) {
        // Keeps event payloads non-null when SDK messages or order IDs are null.
        return value == null ? "" : value;
    }
}
