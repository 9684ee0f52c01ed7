/*
 * Drives the extension the way the AIR host would, with Robolectric standing in for the device.
 * run() reads extension.xml for the FREExtension class and creates one context on a set-up
 * activity. It then replays a script in which each line writes a command file, picks or switches
 * the stub account, or calls a named function with a JSON payload. After every line it advances
 * the main looper one second of fake time, prints the queued status events, and prints
 * quicksdk_login.txt when its text changed. toFREObject builds the payload the functions receive,
 * and QuickSdkExtensionTest reuses it.
 */
package com.talnero.quicksdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.quicksdk.User;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Does the AIR runtime's part for the script named by -Dscript: builds the game's activity, loads
 * the initializer that extension.xml names, and runs each line of the script (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class AirRuntimeExample {

    @Test public void run() throws Exception {
        // Sends android.util.Log output, including the stubs' logs, to the console next to the
        // script echo.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String descriptor = new String(Files.readAllBytes(new File("src/main/extension.xml").toPath()), StandardCharsets.UTF_8);
        // Takes the first initializer element's text, trimmed; find() is not checked, so a
        // descriptor without one throws IllegalStateException at group(1).
        Matcher initializer = Pattern.compile("<initializer>\\s*(\\S+?)\\s*</initializer>").matcher(descriptor);
        initializer.find();
        // The named class needs a no-argument constructor and must implement FREExtension, or the
        // cast fails.
        FREExtension extension = (FREExtension) Class.forName(initializer.group(1)).getDeclaredConstructor().newInstance();
        extension.initialize();
        FREContext context = extension.createContext("");
        context.attachActivity(activity);
        Map<String, FREFunction> functions = context.getFunctions();
        // Same Local Store path that QuickSdkApplicationTest uses for the command and login files.
        File store = new File(activity.getApplicationInfo().dataDir, "unity.game.comgmban/Local Store");
        // Login text seen after the previous line, so that only changes get printed.
        String loginText = null;

        List<String> lines = Files.readAllLines(new File(System.getProperty("script")).toPath(), StandardCharsets.UTF_8);
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // Splits off the first word: "LoginSDK" gives rest "", and "SetRoleDataSDK
            // {\"lv\":\"3\"}" gives rest the JSON.
            String[] parts = line.split("\\s+", 2);
            String rest = parts.length > 1 ? parts[1] : "";
            if ("command".equals(parts[0])) {
                // mkdirs so the write succeeds when the directory does not exist yet.
                store.mkdirs();
                Files.write(new File(store, "quicksdk_command.json").toPath(), rest.getBytes(StandardCharsets.UTF_8));
            } else if ("account".equals(parts[0])) {
                User.getInstance().chooseAccount(rest);
            } else if ("switch".equals(parts[0])) {
                User.getInstance().switchAccount(rest);
            } else {
                // An empty rest calls with no arguments; otherwise rest must be one JSON object,
                // or JSONObject throws and the run stops.
                FREObject[] args = rest.isEmpty() ? new FREObject[0] : new FREObject[] {toFREObject(new JSONObject(rest))};
                // An unknown function name gives null from the map and a NullPointerException.
                functions.get(parts[0]).call(context, args);
            }

            // One second of fake time lets posted and delayed main-thread work, such as the
            // command poll, run before the events are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Drains every queued event, oldest first, so none carries over to the next line.
            for (String[] event = context.nextStatusEvent(); event != null; event = context.nextStatusEvent()) {
                System.out.println("event " + event[0] + " " + event[1]);
            }
            File loginFile = new File(store, "quicksdk_login.txt");
            String text = loginFile.exists() ? new String(Files.readAllBytes(loginFile.toPath()), StandardCharsets.UTF_8) : null;
            // Prints on first appearance and on each change; a deleted file sets loginText to
            // null, so the same text appearing again is printed again.
            if (text != null && !text.equals(loginText)) {
                System.out.println("quicksdk_login.txt " + text);
            }
            loginText = text;
        }
        context.dispose();
        extension.dispose();
    }

    /** An ActionScript Object whose properties are the JSON's: numbers as Number, the rest as String. */
    static FREObject toFREObject(JSONObject json) throws Exception {
        FREObject object = FREObject.newObject("Object", null);
        for (Iterator<String> keys = json.keys(); keys.hasNext();) {
            String key = keys.next();
            Object value = json.get(key);
            // Integers become doubles (6 gives 6.0), while booleans, nested objects and nulls
            // become their String.valueOf text, e.g. true gives "true".
            object.setProperty(key, value instanceof Number
                    ? FREObject.newObject(((Number) value).doubleValue())
                    : FREObject.newObject(String.valueOf(value)));
        }
        return object;
    }
}
