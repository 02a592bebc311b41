/*
 * Page reaches into Cordova by reflection for the activity's web view, its plugin manager and its
 * native-to-JS queue. exec gives each call a unique callback id and runs PluginManager.exec on a
 * new thread. answer then polls the queue, splits the encoded batch into messages and files each
 * under its callback id until it is asked for. await is the shared loop: it runs the main looper
 * between polls, so work that plugins post there gets done, and fails after ten seconds.
 */
package com.lansatec.recharge;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.PluginManager;
import org.json.JSONArray;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Stands for the app's web page in tests: calls a plugin as cordova.exec does, through Cordova's
 * PluginManager on a bridge thread, and reads the answers that Cordova queues for the page.
 */
public final class Page {
    /** One answer: success or error, with its payload as Cordova sends it (a string or JSON). */
    public static final class Answer {
        public final boolean success;
        public final String message;

        Answer(boolean success, String message) {
            this.success = success;
            this.message = message;
        }
    }

    public final PluginManager pluginManager;
    private final CordovaActivity activity;
    private final NativeToJsMessageQueue queue;
    /**
     * Messages for other callback ids, read while waiting for one, stay here until their own
     * answer() asks for them.
     */
    private final Map<String, Answer> answers = new HashMap<>();
    /**
     * Makes ids unique per Page: BlueprintPlugin1, BlueprintPlugin2, and so on.
     */
    private int calls;

    public Page(CordovaActivity activity) throws ReflectiveOperationException {
        this.activity = activity;
        // getDeclaredField is bound to the class that declares the field, hence CordovaActivity
        // here and CordovaWebViewImpl below.
        CordovaWebView appView = (CordovaWebView) field(CordovaActivity.class, "appView").get(activity);
        pluginManager = appView.getPluginManager();
        queue = (NativeToJsMessageQueue) field(CordovaWebViewImpl.class, "nativeToJsMessageQueue").get(appView);
        queue.setBridgeMode(0); // as cordova.js does: the page polls for answers
    }

    /** Calls service.action(args) as the page does and returns the call's callback id at once. */
    public String exec(String service, String action, Object... args) {
        String callbackId = service + (++calls);
        // The arguments become the JSON text the page would send; ("00:11:22:33:44:55") gives
        // ["00:11:22:33:44:55"].
        String json = new JSONArray(Arrays.asList(args)).toString();
        // The action runs on its own thread, so the test thread stays free to run the main looper
        // in await while the plugin works.
        Thread bridge = new Thread(() -> pluginManager.exec(service, action, callbackId, json));
        bridge.start();
        return callbackId;
    }

    /** Waits for the answer to callbackId, running the main looper meanwhile. */
    public Answer answer(String callbackId) throws Exception {
        return await("no answer to " + callbackId, () -> {
            // Takes everything queued as one encoded string, or null when nothing is queued, and
            // files it by callback id.
            read(queue.popAndEncode(false));
            // Removed so that each answer is read once; null keeps await polling.
            return answers.remove(callbackId);
        });
    }

    /** Waits for the activity that a plugin starts for a result, running the main looper meanwhile. */
    public ShadowActivity.IntentForResult startedForResult() throws Exception {
        return await("no activity started for a result", () -> shadowOf(activity).getNextStartedActivityForResult());
    }

    /** Polls until poll gives a value other than null or false, running the main looper meanwhile. */
    public static <T> T await(String failure, Callable<T> poll) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        T value;
        // Treating false like null lets await wait on boolean fields such as the plugin's
        // discovery flag.
        while ((value = poll.call()) == null || Boolean.FALSE.equals(value)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(failure);
            }
            // Runs the tasks queued on the main looper, including broadcasts and activity results,
            // which would otherwise never run.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return value;
    }

    /**
     * Suits only actions that answer without further input from the test, since it blocks until
     * the answer comes or await fails.
     */
    public Answer call(String service, String action, Object... args) throws Exception {
        return answer(exec(service, action, args));
    }

    /** Messages come as "LENGTH MESSAGE", each "[S|F]keepCallback status callbackId payload". */
    private void read(String encoded) {
        while (encoded != null && !encoded.isEmpty()) {
            int space = encoded.indexOf(' ');
            // For "26 S01 BlueprintPlugin1 strue" the length is 26, which covers the message after
            // the first space exactly, and the rest of the string holds further messages.
            int length = Integer.parseInt(encoded.substring(0, space));
            String message = encoded.substring(space + 1, space + 1 + length);
            encoded = encoded.substring(space + 1 + length);
            String[] parts = message.split(" ", 3);
            // A leading "s" marks a string payload and is dropped, so "strue" gives "true"; JSON
            // payloads are kept as they are.
            String payload = parts[2].startsWith("s") ? parts[2].substring(1) : parts[2];
            // The first character is 'S' for success and 'F' for failure.
            answers.put(parts[1], new Answer(message.charAt(0) == 'S', payload));
        }
    }

    /** A private field of type, made readable. */
    public static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        // Without this, get on a private field throws IllegalAccessException.
        field.setAccessible(true);
        return field;
    }
}
