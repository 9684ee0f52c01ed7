/*
 * Tests the context that the AIR runtime gets from QuickSdkExtension. Each test calls one of its
 * nine FREFunctions by name, often with an FREObject payload built from JSON, then idles the main
 * looper so posted work runs. It then reads the status events the context queued, as "code level"
 * strings. The stub QuickSDK singletons stand in for the SDK, so assertions check what reached
 * them (Sdk steps, the Payment order and role, the User role) and which event each notifier answer
 * produced. setUp clears the uid cached in QuickSdkApplication and gives each test a fresh context
 * on an activity that was only constructed.
 */
package com.talnero.quicksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuickSdkExtensionTest {
    private FREContext context;

    @Before public void setUp() {
        QuickSdkApplication.setCurrentUid("");
        context = new QuickSdkExtension().createContext("");
        // get() without setup(): the activity exists, but none of its lifecycle has run.
        context.attachActivity(Robolectric.buildActivity(Activity.class).get());
    }

    /** Calls a function as the runtime does, runs the main looper and gives the new events. */
    private List<String> call(String name, FREObject... args) {
        // Every function must return null; answers arrive only as status events.
        assertNull(context.getFunctions().get(name).call(context, args));
        // idle() runs the tasks already due without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
        return events();
    }

    /** The status events dispatched since the last read. */
    private List<String> events() {
        List<String> events = new ArrayList<String>();
        for (String[] event = context.nextStatusEvent(); event != null; event = context.nextStatusEvent()) {
            events.add(event[0] + " " + event[1]);
        }
        return events;
    }

    private static FREObject payload(String json) throws Exception {
        return AirRuntimeExample.toFREObject(new JSONObject(json));
    }

    private static List<String> expected(String... events) {
        return Arrays.asList(events);
    }

    @Test public void createContextGivesTheNineFunctions() {
        assertTrue(context instanceof QuickSdkContext);
        assertEquals(new HashSet<String>(Arrays.asList("InitSDK", "LoginSDK", "LogoutSDK", "QuitSDK", "DestroySDK",
                "PauseSDK", "ResumeSDK", "SetRoleDataSDK", "PaySDK")), context.getFunctions().keySet());
    }

    @Test public void initConfiguresAndInitialisesTheSdk() {
        Sdk.getInstance().steps().clear();
        assertEquals(expected("InitSDK success"), call("InitSDK"));
        // InitSDK calls init with its own code and key, which differ from the application's, and
        // then onCreate, in that order.
        assertEquals(Arrays.asList("init YOUR_PRODUCT_CODE YOUR_PRODUCT_KEY", "onCreate"), Sdk.getInstance().steps());
        assertTrue(QuickSDK.getInstance().isDebugMode());
        assertTrue(QuickSDK.getInstance().isLandScape());
    }

    @Test public void loginAnswersTheUidOrCancel() {
        call("InitSDK");
        User.getInstance().chooseAccount("u1");
        // A successful login answers LoginSDK with the uid and caches it.
        assertEquals(expected("LoginSDK u1"), call("LoginSDK"));
        assertEquals("u1", QuickSdkApplication.getCurrentUid());

        // The cached uid answers without opening the login: it would cancel now.
        User.getInstance().chooseAccount(null);
        assertEquals(expected("LoginSDK u1"), call("LoginSDK"));
        // Only with the cache empty does the null account's cancel show, answered under LogoutSDK
        // with level cancel.
        QuickSdkApplication.setCurrentUid("");
        assertEquals(expected("LogoutSDK cancel"), call("LoginSDK"));

        // An empty uid gives the no-UID error, and the cache stays empty.
        User.getInstance().chooseAccount("");
        assertEquals(expected("QuickSDKError 登录成功但未返回 UID"), call("LoginSDK"));
        assertEquals("", QuickSdkApplication.getCurrentUid());
    }

    @Test public void accountSwitchAnswersTheNewUid() {
        call("InitSDK");
        // The switch comes from the SDK, not from a function call, so events() reads it directly.
        User.getInstance().switchAccount("u2");
        assertEquals(expected("LoginSDK u2"), events());
        assertEquals("u2", QuickSdkApplication.getCurrentUid());
    }

    @Test public void logoutClearsTheCachedUid() {
        call("InitSDK");
        QuickSdkApplication.setCurrentUid("u3");
        // LogoutSDK answers success and empties the cached uid.
        assertEquals(expected("LogoutSDK success"), call("LogoutSDK"));
        assertEquals("", QuickSdkApplication.getCurrentUid());
    }

    @Test public void quitAnswersSuccess() {
        call("InitSDK");
        // Sdk.exit answers through the exit notifier, which becomes QuitSDK success.
        assertEquals(expected("QuitSDK success"), call("QuitSDK"));
    }

    @Test public void lifecycleFunctionsAndDisposeReachTheSdk() {
        Sdk.getInstance().steps().clear();
        // No InitSDK is needed: each lifecycle function forwards straight to Sdk.
        call("PauseSDK");
        call("ResumeSDK");
        call("DestroySDK");
        // dispose also calls onDestroy, so onDestroy is recorded twice.
        context.dispose();
        assertEquals(Arrays.asList("onPause", "onResume", "onDestroy", "onDestroy"), Sdk.getInstance().steps());
    }

    @Test public void setRoleDataSubmitsTheRoleAsAnUpdate() throws Exception {
        // Lower-case serverId maps to ServerID, nickname to GameRoleName and lv to the level,
        // while ServerName takes its default; the role is submitted as an update.
        call("SetRoleDataSDK", payload("{\"serverId\":\"7\",\"nickname\":\"Ayla\",\"lv\":\"30\"}"));
        GameRoleInfo role = User.getInstance().getGameRoleInfo();
        assertEquals("7", role.get("ServerID"));
        assertEquals("Ayla", role.get("GameRoleName"));
        assertEquals("30", role.get("GameUserLevel"));
        assertEquals("火星服务器", role.get("ServerName"));
        assertFalse(User.getInstance().isRoleCreated());
    }

    @Test public void payHandsOrderAndRoleToPaymentAndAnswersItsResult() throws Exception {
        call("InitSDK");
        FREObject order = payload("{\"orderId\":\"o1\",\"propId\":\"9\",\"propName\":\"Gems\",\"paySum\":6,"
                + "\"callbackURL\":\"cb\",\"extrasParams\":\"x\",\"nickname\":\"Ayla\"}");
        // The stub fails every payment that was not approved, so the first answer is the pay error
        // carrying the stub's reason, unpaid.
        assertEquals(expected("QuickSDKError 支付失败：unpaid"), call("PaySDK", order));
        OrderInfo sent = Payment.getInstance().getOrder();
        assertEquals("o1", sent.get("cpOrderID"));
        assertEquals("9", sent.get("goodsID"));
        assertEquals("Gems", sent.get("goodsName"));
        assertEquals("Gems", sent.get("goodsDesc"));
        // count is always 1, and price and amount both take paySum 6 as 6.0; propName fills both
        // goodsName and goodsDesc.
        assertEquals(1, sent.get("count"));
        assertEquals(6.0, sent.get("price"));
        assertEquals(6.0, sent.get("amount"));
        assertEquals("cb", sent.get("callbackUrl"));
        assertEquals("x", sent.get("extrasParams"));
        assertEquals("Ayla", Payment.getInstance().getRole().get("GameRoleName"));

        // Once approved, PaySDK answers with the game's orderId o1, not the SDK's own order
        // number.
        Payment.getInstance().approveNextPayment();
        assertEquals(expected("PaySDK o1"), call("PaySDK", order));
    }

    @Test public void callWithoutActivityAnswersAnError() {
        context = new QuickSdkExtension().createContext("");
        // A fresh context that was never attached has no activity, so the call answers an error
        // event instead of throwing.
        assertEquals(expected("QuickSDKError Activity unavailable"), call("InitSDK"));
    }

    @Test public void payloadFieldsFallBackToTheirDefaults() throws Exception {
        long before = System.currentTimeMillis();
        call("PaySDK", payload("{\"orderId\":\" \",\"paySum\":\"six\",\"passId\":\"p1\",\"ServerID\":\"5\",\"lv\":12}"));
        OrderInfo order = Payment.getInstance().getOrder();
        // A blank orderId falls back to the current time in milliseconds as text, so it must lie
        // between before and the check.
        long orderTime = Long.parseLong((String) order.get("cpOrderID"));
        assertTrue(orderTime >= before && orderTime <= System.currentTimeMillis());
        assertEquals("1", order.get("goodsID"));
        assertEquals("钻石", order.get("goodsName"));
        assertEquals("钻石", order.get("goodsDesc"));
        // "six" is not a number, so price and amount fall back to 0.0.
        assertEquals(0.0, order.get("price"));
        // A missing callbackURL gives an empty string, and passId stands in for the missing
        // extrasParams.
        assertEquals("", order.get("callbackUrl"));
        assertEquals("p1", order.get("extrasParams"));
        GameRoleInfo role = Payment.getInstance().getRole();
        assertEquals("5", role.get("ServerID"));
        // A Number where a String is read takes the default.
        assertEquals("12", role.get("GameUserLevel"));
        assertEquals("裁决之剑", role.get("GameRoleName"));

        // serverId wins over ServerID, and an empty extrasParams together with a blank passId
        // falls back to the default text.
        call("PaySDK", payload("{\"paySum\":3,\"serverId\":\"8\",\"ServerID\":\"5\",\"extrasParams\":\"\",\"passId\":\"  \"}"));
        assertEquals(3.0, Payment.getInstance().getOrder().get("price"));
        assertEquals("透传参数", Payment.getInstance().getOrder().get("extrasParams"));
        assertEquals("8", Payment.getInstance().getRole().get("ServerID"));
        // An empty payload still pays, with amount 0.0.
        call("PaySDK", payload("{}"));
        assertEquals(0.0, Payment.getInstance().getOrder().get("amount"));
    }

    @Test public void sdkFailuresAnswerTheirErrorTexts() {
        // Each notifier answer below must give at most one event, in call order.
        call("InitSDK");
        QuickSDK sdk = QuickSDK.getInstance();
        sdk.getInitNotifier().onFailed("a", "t");
        sdk.getLoginNotifier().onFailed("b", "t");
        // A login success with null user info gives the no-UID error.
        sdk.getLoginNotifier().onSuccess(null);
        sdk.getLogoutNotifier().onFailed("c", "t");
        sdk.getSwitchAccountNotifier().onFailed("d", "t");
        // A switch success without a uid gives no event at all, as the expected list shows.
        sdk.getSwitchAccountNotifier().onSuccess(new UserInfo());
        // A null pay message leaves nothing after the error prefix.
        sdk.getPayNotifier().onFailed("o", null, "t");
        // A cancel answers PayCancelSDK with the order id.
        sdk.getPayNotifier().onCancel("o2");
        sdk.getExitNotifier().onFailed("f", "t");
        assertEquals(expected("QuickSDKError 初始化失败：a", "QuickSDKError 登录失败：b", "QuickSDKError 登录成功但未返回 UID",
                "QuickSDKError 注销失败：c", "QuickSDKError 切换账号失败：d", "QuickSDKError 支付失败：",
                "PayCancelSDK o2", "QuickSDKError 退出失败：f"), events());
    }

    @Test public void roleAndPayWithoutArgumentDoNothing() throws Exception {
        // Sets a known role first, so the calls without arguments can be shown to leave the same
        // role and order objects and no events.
        call("SetRoleDataSDK", payload("{\"nickname\":\"Kept\"}"));
        GameRoleInfo role = User.getInstance().getGameRoleInfo();
        OrderInfo order = Payment.getInstance().getOrder();
        assertEquals(expected(), call("SetRoleDataSDK"));
        assertEquals(expected(), call("PaySDK"));
        assertSame(role, User.getInstance().getGameRoleInfo());
        assertSame(order, Payment.getInstance().getOrder());
    }

    @Test public void commandThatThrowsAnswersAnError() {
        call("InitSDK");
        // Without the exit notifier, Sdk.exit throws NullPointerException; the function must catch
        // it and answer one error event that starts with the exception's text.
        QuickSDK.getInstance().setExitNotifier(null);
        List<String> events = call("QuitSDK");
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("QuickSDKError java.lang.NullPointerException"));
    }
}
