/*
 * Tests the app's Application, which Robolectric is expected to create as QuickSdkApplication,
 * against the stub QuickSDK singletons. The Application sets the SDK up once on the first
 * activity, logs in automatically on resume, and carries out JSON commands that the game writes to
 * quicksdk_command.json in the Local Store directory. It answers login state through
 * quicksdk_login.txt: a uid, or a logout or switch marker. Each test idles the main looper so
 * posted work runs, then reads that file or what the stubs recorded. The stubs are shared
 * singletons, so setUp resets the stub account and Sdk steps.
 */
package com.talnero.quicksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.utility.AppConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class QuickSdkApplicationTest {
    private Application application;
    private File store;

    @Before public void setUp() {
        application = RuntimeEnvironment.getApplication();
        // Created up front so that command() can write its file.
        store = new File(application.getApplicationInfo().dataDir, "unity.game.comgmban/Local Store");
        store.mkdirs();
        // A null account makes a login cancel, so no test inherits an account from an earlier one.
        User.getInstance().chooseAccount(null);
        // Clears the recorded steps so that counts and indexes start from this test.
        Sdk.getInstance().steps().clear();
    }

    private static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Writes the command as the game does and lets the poller take it. */
    private void command(String json) throws Exception {
        File file = new File(store, "quicksdk_command.json");
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        // The file being gone shows that the command was taken within these 600 ms of fake time.
        runFor(600);
        assertFalse(file.exists());
    }

    private String loginFile() throws Exception {
        File file = new File(store, "quicksdk_login.txt");
        // null when no login answer has been written.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
    }

    /** The game's activity, resumed, with its automatic login already answered. */
    private ActivityController<Activity> resumedGame() {
        // setup() runs create, start and resume, which set the SDK up and start the automatic
        // login.
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        runFor(600);
        return game;
    }

    @Test public void firstActivitySetsTheSdkUpOnce() throws Exception {
        assertTrue(application instanceof QuickSdkApplication);
        // A stale login file; start-up is expected to delete it, as the last assert checks.
        Files.write(new File(store, "quicksdk_login.txt").toPath(), "old".getBytes(StandardCharsets.UTF_8));
        Robolectric.buildActivity(Activity.class).create();
        Robolectric.buildActivity(Activity.class).create();
        // Two activities were created, yet onCreate must reach Sdk exactly once.
        assertEquals(1, Collections.frequency(Sdk.getInstance().steps(), "onCreate"));
        // init comes first, with the code and key that AppConfig also reports.
        assertEquals("init YOUR_QUICKSDK_PRODUCT_CODE YOUR_QUICKSDK_PRODUCT_KEY", Sdk.getInstance().steps().get(0));
        assertEquals("YOUR_QUICKSDK_PRODUCT_CODE", AppConfig.getInstance().getProductCode());
        assertEquals("YOUR_QUICKSDK_PRODUCT_KEY", AppConfig.getInstance().getProductKey());
        assertNull(loginFile());
    }

    @Test public void bootstrapStartsTheSdkForACaller() {
        // Only get(), so no lifecycle runs; with the steps cleared in setUp, bootstrap records
        // init at index 0 and then onCreate.
        QuickSdkApplication.bootstrap(Robolectric.buildActivity(Activity.class).get());
        assertEquals("onCreate", Sdk.getInstance().steps().get(1));
    }

    @Test public void resumeLogsInAutomatically() throws Exception {
        // The account must be chosen before the resume that starts the login.
        User.getInstance().chooseAccount("a1");
        resumedGame();
        assertEquals("a1", loginFile());
    }

    @Test public void bridgeCommandsRunTheirActions() throws Exception {
        ActivityController<Activity> game = resumedGame();
        User.getInstance().chooseAccount("b1");
        command("{\"action\":\"login\"}");
        assertEquals("b1", loginFile());
        command("{\"action\":\"logout\"}");
        // Logout writes a marker instead of a uid.
        assertEquals("__QUICKSDK_LOGOUT__", loginFile());
        User.getInstance().switchAccount("b2");
        // A switch made inside the SDK, not by a command, also writes its marker and updates the
        // current uid.
        assertEquals("__QUICKSDK_SWITCH__", loginFile());
        assertEquals("b2", QuickSdkApplication.getCurrentUid());

        // role maps nickname to GameRoleName and keeps ServerID; the missing level becomes "12",
        // and the role is submitted as an update, not a creation.
        command("{\"action\":\"role\",\"data\":{\"nickname\":\"Ayla\",\"ServerID\":\"4\"}}");
        GameRoleInfo role = User.getInstance().getGameRoleInfo();
        assertEquals("Ayla", role.get("GameRoleName"));
        assertEquals("4", role.get("ServerID"));
        assertEquals("12", role.get("GameUserLevel"));
        assertFalse(User.getInstance().isRoleCreated());

        // pay maps orderId to cpOrderID, parses paySum "6.5" to amount 6.5, and maps passId to
        // extrasParams and lv to the role level; goodsName takes its default.
        command("{\"action\":\"pay\",\"data\":{\"orderId\":\"o7\",\"paySum\":\"6.5\",\"passId\":\"p\",\"lv\":\"40\"}}");
        OrderInfo order = Payment.getInstance().getOrder();
        assertEquals("o7", order.get("cpOrderID"));
        assertEquals(6.5, order.get("amount"));
        assertEquals("钻石", order.get("goodsName"));
        assertEquals("p", order.get("extrasParams"));
        assertEquals("40", Payment.getInstance().getRole().get("GameUserLevel"));

        command("{\"action\":\"exit\"}");
        // exit finishes the game's activity.
        assertTrue(game.get().isFinishing());
    }

    @Test public void badCommandsAreSkippedAndPollingGoesOn() throws Exception {
        resumedGame();
        // Leaves the stub role and payment role null, so any effect of the bad commands below
        // would show.
        User.getInstance().setGameRoleInfo(null, null, true);
        Payment.getInstance().pay(null, new OrderInfo(), null);
        // Malformed JSON, an unknown action, role without data and pay with non-object data:
        // command() checks that each file is taken.
        command("{not json");
        command("{\"action\":\"dance\"}");
        command("{\"action\":\"role\"}");
        command("{\"action\":\"pay\",\"data\":\"text\"}");
        assertNull(User.getInstance().getGameRoleInfo());
        assertNull(Payment.getInstance().getRole());
        // A later valid command still logs in, so polling survived the failures.
        User.getInstance().chooseAccount("c1");
        command("{\"action\":\"login\"}");
        assertEquals("c1", loginFile());
    }

    @Test public void automaticLoginOpensOnceUntilLogoutOrSwitch() throws Exception {
        ActivityController<Activity> game = resumedGame();
        User.getInstance().chooseAccount("d1");
        // A new account and a second resume give no login, because the automatic login already
        // opened once and the first one cancelled.
        game.pause().resume();
        runFor(600);
        assertNull(loginFile());

        // After logout, the next resume opens the login again and writes d1.
        command("{\"action\":\"logout\"}");
        game.pause().resume();
        runFor(600);
        assertEquals("d1", loginFile());

        // An SDK switch also allows it again: the file shows d2 after the next resume.
        User.getInstance().switchAccount("d2");
        game.pause().resume();
        runFor(600);
        assertEquals("d2", loginFile());
    }

    @Test public void noLoginBeforeInitOrWhilePaused() throws Exception {
        ActivityController<Activity> game = resumedGame();
        User.getInstance().chooseAccount("e1");
        // After a failed init, a login command is ignored.
        QuickSDK.getInstance().getInitNotifier().onFailed("down", "t");
        command("{\"action\":\"login\"}");
        assertNull(loginFile());

        // Init now succeeds, but a paused activity still blocks the login.
        QuickSDK.getInstance().getInitNotifier().onSuccess();
        game.pause();
        command("{\"action\":\"login\"}");
        assertNull(loginFile());
        // Only after resume does the same command log in.
        game.resume();
        command("{\"action\":\"login\"}");
        assertEquals("e1", loginFile());
    }

    @Test public void loginWithoutUidLeavesTheFile() throws Exception {
        User.getInstance().chooseAccount("f1");
        resumedGame();
        // An empty uid counts as a login without UID, and the file keeps the earlier f1.
        User.getInstance().chooseAccount("");
        command("{\"action\":\"login\"}");
        assertEquals("f1", loginFile());
    }
}
