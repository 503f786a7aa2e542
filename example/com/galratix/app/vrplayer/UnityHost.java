/*
 * The start. Plays the hosts' part under Robolectric: Android runs the app's activity, and the lines
 * read from standard input stand for Unity's scripts and the user. See README.md for its input.
 */
package com.galratix.app.vrplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Runs as one JUnit test so that Robolectric builds the Android sandbox and installs the
 * WithSdCard shadow before run starts; main starts it through JUnitCore.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = UnityHost.WithSdCard.class)
public class UnityHost {
    /**
     * Package of every launched intent, and the prefix className adds to a name without a dot.
     */
    private static final String APP_PACKAGE = "com.galratix.app.vrplayer";

    /** The device's removable card, which Robolectric's device lacks; insertSdCard mounts it. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class WithSdCard extends ShadowContextImpl {
        /**
         * The card's files folder; null until insertSdCard runs, and static so the shadows
         * Robolectric creates share what that static method sets.
         */
        static File card;

        @Implementation
        @Override
        protected File[] getExternalFilesDirs(String type) {
            // Keeps only the first real entry, the device's own folder, and lists the card second,
            // so index 0 stays internal storage and index 1 is the card (null before
            // insertSdCard).
            return new File[]{super.getExternalFilesDirs(type)[0], card};
        }
    }

    /** Mounts a removable card beside the device's own storage, as in a phone with a card; gives its files folder. */
    public static File insertSdCard() {
        File own = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // The card folder is "sdcard/files" under the parent of the device's own files folder,
        // inside the sandbox's own tree.
        WithSdCard.card = new File(own.getParentFile(), "sdcard/files");
        WithSdCard.card.mkdirs();
        // The card is marked removable, and both primary storage and the card are marked mounted,
        // as storage lookups see on a phone with a card inserted.
        ShadowEnvironment.setExternalStorageRemovable(WithSdCard.card, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageState(WithSdCard.card, Environment.MEDIA_MOUNTED);
        return WithSdCard.card;
    }

    /** Runs the start: arguments are an optional activity class and an optional data URI. */
    public static void main(String[] args) {
        // JUnitCore instantiates the test itself, so the arguments travel in a system property,
        // newline-joined, and run splits them back.
        System.setProperty("unityhost.args", String.join("\n", args));
        Result result = new JUnitCore().run(UnityHost.class);
        for (Failure failure : result.getFailures()) {
            failure.getException().printStackTrace();
        }
        // Exit status 0 only when the test passed; any failure's stack trace has been printed
        // first.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Captured before the log stream is replaced; replies and forwarded Unity messages both go
        // here.
        PrintStream out = System.out;
        // Unity's messages go to standard output, every other log line to standard error.
        ShadowLog.stream = new PrintStream(new OutputStream() {
            // Bytes collect one char each until a newline, so a log line is routed only once
            // complete; a last line without a newline stays unprinted.
            private final StringBuilder line = new StringBuilder();

            @Override
            public void write(int b) {
                if (b != '\n') {
                    line.append((char) b);
                    return;
                }
                (line.indexOf("UnitySendMessage ") >= 0 ? out : System.err).println(line);
                line.setLength(0);
            }
        }, true);
        // Keystore, AVC decoder, Wi-Fi and the card are set up before launch so the activity's
        // creation already sees them.
        keystore.AndroidKeyStoreProvider.install();
        addAvcDecoder();
        useNetwork(ConnectivityManager.TYPE_WIFI);
        insertSdCard();
        List<String> args = new ArrayList<>();
        // Empty entries, from no arguments or an empty one, are dropped.
        for (String arg : System.getProperty("unityhost.args", "").split("\n")) {
            if (!arg.isEmpty()) args.add(arg);
        }
        String activity = args.isEmpty() ? "CustomUnityPlayerActivity" : args.get(0);
        launch(Class.forName(className(activity)), args.size() > 1 ? Uri.parse(args.get(1)) : null);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Reads commands until end of input; a result prints as "-> value", NO_RESULT prints
        // nothing, and a failure prints "!! " with the exception.
        for (String line; (line = in.readLine()) != null; ) {
            try {
                Object result = exec(line);
                if (result != NO_RESULT) out.println("-> " + result);
            } catch (Exception e) {
                // A reflective call wraps the callee's exception in InvocationTargetException;
                // unwrapping one level shows the callee's own exception.
                Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
                out.println("!! " + cause);
            }
            // Flushed per line so a driver waiting for the reply sees it before writing the next
            // command.
            out.flush();
        }
        System.out.flush();
    }

    /**
     * Sentinel telling "nothing to print" apart from a call that returned null, which prints "->
     * null".
     */
    private static final Object NO_RESULT = new Object();

    /** Puts the device on a connected network of that type (Robolectric's starts on mobile data). */
    public static void useNetwork(int type) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the active network info with a connected, available one of the given type and
        // subtype 0.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Gives the device an AVC decoder, as a real device has; Robolectric's has none. */
    public static void addAvcDecoder() {
        // A decoder, not an encoder, advertising AVC up to 7680x4320 in flexible YUV420, with no
        // profile levels listed.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("c2.android.avc.decoder")
                .setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 7680, 4320))
                        .setIsEncoder(false)
                        .setProfileLevels(new android.media.MediaCodecInfo.CodecProfileLevel[0])
                        .setColorFormats(new int[]{android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build())
                .build());
    }

    /**
     * Activity stack with the front at the head: launch and settle push, and settle pops one that
     * finishes.
     */
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    /**
     * One intent per activity that settle started, in the same stack order, so popping pairs a
     * finished activity with the request that started it for receiveResult.
     */
    private final Deque<Intent> requests = new ArrayDeque<>();
    /**
     * Objects returned by commands, newest at the head; never removed, so a newer object hides an
     * older one of the same type or method name.
     */
    private final Deque<Object> kept = new ArrayDeque<>();
    /**
     * Created on the first onUnityThread call and reused, so all Unity-thread calls run on one
     * thread in order.
     */
    private Handler unityHandler;
    /** Each WebView's last URL that was loaded, and each GL view that got its surface. */
    private final Map<WebView, String> loaded = new WeakHashMap<>();
    /**
     * Weak keys let views of destroyed activities go; a view stays marked so its renderer is
     * started only once.
     */
    private final Set<GLSurfaceView> displayed = Collections.newSetFromMap(new WeakHashMap<>());

    /** The activity in front. */
    public Activity activity() {
        return activities.peek().get();
    }

    /**
     * Takes the activity through create, start and resume with setup, then settle handles what its
     * start-up set off, such as starting another activity.
     */
    public void launch(Class<?> activityClass, Uri data) {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(APP_PACKAGE, activityClass.getName()).setData(data);
        @SuppressWarnings("unchecked")
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity((Class<? extends Activity>) activityClass, intent).setup();
        activities.push(controller);
        settle();
    }

    /** Runs one input line; returns what a call gave, or NO_RESULT. */
    public Object exec(String line) throws Exception {
        List<String> words = words(line.trim());
        // Blank lines and lines whose first word begins with "#" do nothing.
        if (words.isEmpty() || words.get(0).startsWith("#")) return NO_RESULT;
        String head = words.get(0);
        List<String> rest = words.subList(1, words.size());
        Object result = NO_RESULT;
        switch (head) {
            case "click":
                view(rest.get(0)).performClick();
                break;
            case "type":
                ((TextView) view(rest.get(0))).setText(String.join(" ", rest.subList(1, rest.size())));
                break;
            case "key":
                // Takes a name such as KEYCODE_BACK, which KeyEvent.keyCodeFromString turns into
                // its code.
                key(KeyEvent.keyCodeFromString(rest.get(0)));
                break;
            case "shot":
                shot(new File(rest.get(0)));
                break;
            case "wait":
                // Milliseconds, rounded up to steps of ten by waitFor.
                waitFor(Long.parseLong(rest.get(0)));
                break;
            case "new": {
                Class<?> type = Class.forName(className(rest.get(0)));
                List<String> values = rest.subList(1, rest.size());
                // The constructor is chosen and run on the Unity thread; the new object is kept
                // for later ".member" calls and for filling parameters.
                result = keep(onUnityThread(() -> {
                    Constructor<?> constructor = (Constructor<?>) pick(Arrays.asList(type.getConstructors()), values);
                    return constructor.newInstance(arguments(constructor, values));
                }));
                break;
            }
            case "ui":
                // A call that Unity's script makes through runOnUiThread.
                result = keep(call(rest.get(0), rest.subList(1, rest.size())));
                break;
            default:
                // Any other first word is a member: "Type.member" for a static one, ".member" for
                // one on a kept object.
                result = keep(onUnityThread(() -> call(head, rest)));
        }
        // Settling after every command plays whatever it set off (a started or finished activity,
        // a loaded URL, a new GL surface) before the reply is printed.
        settle();
        return result;
    }

    private Object keep(Object value) {
        // Null and NO_RESULT are not kept; the same object returned twice is pushed twice.
        if (value != null && value != NO_RESULT) kept.push(value);
        return value;
    }

    private Object call(String head, List<String> values) throws Exception {
        // Example: "JsonUtil.isJsonValid {}" splits at the last dot into class
        // com.galratix.app.vrplayer.JsonUtil and member isJsonValid; with no target only static
        // methods count, the String parameter takes "{}", and the reply is "-> true".
        int dot = head.lastIndexOf('.');
        String member = head.substring(dot + 1);
        Object target = null;
        Class<?> type;
        if (dot == 0) {
            // For ".member", the target is the newest kept object whose class has a public method
            // of that name; a field alone does not qualify here.
            target = kept.stream().filter(o -> hasMethod(o.getClass(), member)).findFirst()
                    .orElseThrow(() -> new NoSuchMethodException(member));
            type = target.getClass();
        } else {
            type = Class.forName(className(head.substring(0, dot)));
        }
        List<Method> methods = new ArrayList<>();
        for (Method method : type.getMethods()) {
            // Without a target only static methods qualify; with one, static and instance methods
            // of that name both do.
            if (method.getName().equals(member) && (target != null || Modifier.isStatic(method.getModifiers()))) {
                methods.add(method);
            }
        }
        if (methods.isEmpty()) {
            // With no such method, falls back to a public field of that name, read from the target
            // or, when static, with null; none gives NoSuchFieldException.
            Field field = type.getField(member);
            return field.get(target);
        }
        Method method = (Method) pick(methods, values);
        Object result = method.invoke(target, arguments(method, values));
        // Void methods give NO_RESULT so nothing is printed.
        return method.getReturnType() == void.class ? NO_RESULT : result;
    }

    private static boolean hasMethod(Class<?> type, String name) {
        // Covers public methods, inherited ones included, as getMethods returns them.
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name)) return true;
        }
        return false;
    }

    private static String className(String name) {
        // Any dot means a full name: "JsonUtil" becomes com.galratix.app.vrplayer.JsonUtil, while
        // "java.lang.StringBuilder" stays as given.
        return name.contains(".") ? name : APP_PACKAGE + "." + name;
    }

    /** Types that take a word of the input line; every other parameter is filled by the host. */
    private static boolean takesWord(Class<?> type) {
        // These are the types convert reads from a word: primitives, strings, boxed numbers and
        // Boolean.
        return type.isPrimitive() || type == String.class || type == CharSequence.class
                || Number.class.isAssignableFrom(type) || type == Boolean.class;
    }

    /**
     * Preference: the first candidate whose word-taking parameters match the number of values and
     * whose every parameter canFill supplies; else the last with that count; else the last whose
     * final parameter is a String and which takes fewer words than given, the extra words joined
     * into it. Example: values 5 hello world against (int, String) give 5 and "hello world".
     */
    private Executable pick(List<? extends Executable> candidates, List<String> values) throws NoSuchMethodException {
        Executable exact = null;
        Executable joined = null;
        for (Executable candidate : candidates) {
            Class<?>[] types = candidate.getParameterTypes();
            long count = Arrays.stream(types).filter(UnityHost::takesWord).count();
            if (count == values.size()) {
                if (Arrays.stream(types).allMatch(this::canFill)) return candidate;
                exact = candidate;
            }
            if (count > 0 && count < values.size() && types[types.length - 1] == String.class) joined = candidate;
        }
        if (exact != null) return exact;
        if (joined != null) return joined;
        throw new NoSuchMethodException("no form taking " + values.size() + " values among " + candidates);
    }

    /** Whether the host has a value for a parameter that takes no word. */
    private boolean canFill(Class<?> type) {
        // Contexts get the front activity and interfaces a printing proxy, so both are always
        // fillable; any other class only when a kept object is an instance of it.
        return takesWord(type) || Context.class.isAssignableFrom(type) || type.isInterface()
                || kept.stream().anyMatch(type::isInstance);
    }

    private Object[] arguments(Executable executable, List<String> values) {
        Class<?>[] types = executable.getParameterTypes();
        Object[] arguments = new Object[types.length];
        int next = 0;
        // Word parameters consume values left to right; the last parameter, if it takes a word,
        // takes all words left, joined by spaces.
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i];
            if (takesWord(type)) {
                boolean last = i == types.length - 1;
                String value = last && next < values.size()
                        ? String.join(" ", values.subList(next, values.size())) : values.get(next);
                next++;
                arguments[i] = convert(type, value);
            } else if (Context.class.isAssignableFrom(type)) {
                // The front activity at the moment the arguments are built.
                arguments[i] = activity();
            } else if (type.isInterface()) {
                arguments[i] = printingProxy(type);
            } else {
                // The newest kept instance of the type, or null when none is kept.
                arguments[i] = kept.stream().filter(type::isInstance).findFirst().orElse(null);
            }
        }
        return arguments;
    }

    private static Object convert(Class<?> type, String value) {
        // The word "null" passes null for any word type.
        if (value.equals("null")) return null;
        if (type == int.class || type == Integer.class) return Integer.parseInt(value);
        if (type == long.class || type == Long.class) return Long.parseLong(value);
        if (type == float.class || type == Float.class) return Float.parseFloat(value);
        if (type == double.class || type == Double.class) return Double.parseDouble(value);
        // Booleans are true only for "true", in any case; String and CharSequence parameters get
        // the word unchanged.
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(value);
        return value;
    }

    /** What Unity's AndroidJavaProxy does here: prints each call made on it. */
    private static Object printingProxy(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // equals, hashCode and toString are answered here without printing: identity equality,
            // identity hash and the interface's simple name.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            // Goes to System.out, where the driver reads it; arguments 1 and "ok" print as "(1,
            // ok)" after the name, the brackets of Arrays.toString stripped.
            System.out.println(type.getSimpleName() + "." + method.getName()
                    + "(" + (args == null ? "" : Arrays.toString(args).replaceAll("^\\[|\\]$", "")) + ")");
            Class<?> r = method.getReturnType();
            // Returns false for boolean, an int 0 for other primitive types, and null for void and
            // objects.
            return r == boolean.class ? false : r.isPrimitive() && r != void.class ? 0 : null;
        });
    }

    /** Splits a line on spaces; a word in double quotes may hold spaces. */
    private static List<String> words(String line) {
        // Example: `type name "a b"  c` gives type, name, a b and c; runs of spaces add no empty
        // word, but "" gives an empty one because any records the quotes. A quote opens only at a
        // word's start, so a"b stays one word with its quote.
        List<String> words = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        boolean quoted = false;
        boolean any = false;
        for (char c : line.toCharArray()) {
            if (c == '"' && (quoted || word.length() == 0)) {
                quoted = !quoted;
                any = true;
            } else if (c == ' ' && !quoted) {
                if (any || word.length() > 0) words.add(word.toString());
                word.setLength(0);
                any = false;
            } else {
                word.append(c);
            }
        }
        if (any || word.length() > 0) words.add(word.toString());
        return words;
    }

    /**
     * Runs a call on the Unity thread, as Unity's scripts call the plugins, while the main looper
     * goes on running.
     */
    public <T> T onUnityThread(Callable<T> callable) throws Exception {
        if (unityHandler == null) {
            HandlerThread thread = new HandlerThread("UnityMain");
            thread.start();
            unityHandler = new Handler(thread.getLooper());
        }
        FutureTask<T> task = new FutureTask<>(callable);
        unityHandler.post(task);
        // While the Unity thread works, the main looper is idled about every millisecond, so a
        // call that posts to the UI thread and waits for it still finishes.
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1);
        }
        try {
            return task.get();
        } catch (java.util.concurrent.ExecutionException e) {
            // Exceptions come out as the callable threw them; an Error stays wrapped in the
            // ExecutionException.
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    /** Lets background work and the main looper run for the given time. */
    public void waitFor(long millis) throws InterruptedException {
        // Each 10 ms step sleeps for real, for background threads, advances the main looper's
        // clock by the same 10 ms, and settles; 25 runs three steps, 30 ms, and 0 runs none.
        for (long waited = 0; waited < millis; waited += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            settle();
        }
    }

    /**
     * Runs the main looper; launches an activity that the front one started, and hands the result
     * back to the starter once it finishes.
     */
    public void settle() {
        // Each round acts on at most one event and starts over, so events set off by earlier ones
        // are seen; the first quiet round returns, and after 50 rounds it returns without error.
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Activity front = activity();
            // getNextStartedActivity hands each started intent out once; one with no component is
            // dropped here without launching anything.
            Intent started = shadowOf(front).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                // The starter is paused, not stopped, while the started activity is in front.
                activities.peek().pause();
                requests.push(started);
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
                    // The new activity gets a copy of the started intent and runs through setup.
                    activities.push(Robolectric.buildActivity(type, new Intent(started)).setup());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                continue;
            }
            // The bottom activity is never popped, even when finishing.
            if (front.isFinishing() && activities.size() > 1) {
                ActivityController<? extends Activity> finished = activities.pop();
                // Result code and data are read before destroy and passed with the matching
                // request to the activity now in front, which is then resumed.
                int resultCode = shadowOf(front).getResultCode();
                Intent resultData = shadowOf(front).getResultIntent();
                finished.pause().stop().destroy();
                shadowOf(activity()).receiveResult(requests.pop(), resultCode, resultData);
                activities.peek().resume();
                continue;
            }
            // Views are played only in a round where nothing was started or finished.
            if (playViews(front.getWindow().getDecorView())) continue;
            return;
        }
    }

    /** Plays the parts of the front window's views that Robolectric lacks; true when it did any. */
    private boolean playViews(View view) {
        // Depth-first, stopping at the first view played so settle idles the looper before the
        // next.
        if (view instanceof WebView) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            // put returns the URL stored before, so a URL equal to the last one played is not
            // loaded again, while a new URL on the same WebView is.
            if (url == null || url.equals(loaded.put((WebView) view, url))) return false;
            load((WebView) view, url);
            return true;
        } else if (view instanceof GLSurfaceView && !displayed.contains(view)) {
            // The renderer is read from GLSurfaceView's private field; a view without one yet is
            // left unmarked and tried again on a later round.
            GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
            if (renderer == null) return false;
            displayed.add((GLSurfaceView) view);
            // The renderer gets null for its GL and config arguments and the view's current size,
            // which is 0x0 before layout.
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
            return true;
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (playViews(((ViewGroup) view).getChildAt(i))) return true;
            }
        }
        return false;
    }

    /** What a WebView does with a URL: shows a page, hands anything else to its download listener. */
    private static void load(WebView view, String url) {
        // The URL is fetched for real, with only its headers read before disconnecting.
        WebViewClient client = shadowOf(view).getWebViewClient();
        String userAgent = view.getSettings().getUserAgentString();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            // Sends the request; an HTTP error status does not throw here, so the content type
            // alone chooses the branch.
            connection.getResponseCode();
            // A missing content type becomes "null", which goes to the download branch.
            String type = String.valueOf(connection.getContentType());
            String disposition = connection.getHeaderField("Content-Disposition");
            long length = connection.getContentLengthLong();
            connection.disconnect();
            if (type.startsWith("text/html")) {
                client.onPageStarted(view, url, null);
                client.onPageFinished(view, url);
            } else {
                DownloadListener listener = shadowOf(view).getDownloadListener();
                // Media type parameters are cut, so "video/mp4; charset=x" becomes "video/mp4";
                // the length is -1 when unknown; with no listener nothing happens.
                if (listener != null) listener.onDownloadStart(url, userAgent, disposition, type.split(";")[0].trim(), length);
            }
        } catch (IOException e) {
            // A connection failure reaches the client as ERROR_CONNECT with the exception's
            // message.
            client.onReceivedError(view, WebViewClient.ERROR_CONNECT, e.getMessage(), url);
        }
    }

    private Dialog frontDialog() {
        // Only the latest dialog counts, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The view with that id name (the app's, or android's) in the front dialog or window. */
    public View view(String idName) {
        Activity activity = activity();
        // The id is looked up in the app's package first, then in android's; the front dialog is
        // searched before the window.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        if (id == 0) id = activity.getResources().getIdentifier(idName, "id", "android");
        Dialog dialog = frontDialog();
        View view = dialog != null ? dialog.findViewById(id) : null;
        if (view == null) view = activity.getWindow().getDecorView().findViewById(id);
        if (view == null) throw new IllegalArgumentException("no view " + idName);
        return view;
    }

    /** A key press (down and up) as the user makes it, on the front dialog or activity. */
    public void key(int keyCode) {
        Dialog dialog = frontDialog();
        // The target is chosen once, so down and up both reach the same dialog or activity.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(action, keyCode);
            if (dialog != null) {
                dialog.dispatchKeyEvent(event);
            } else {
                activity().dispatchKeyEvent(event);
            }
        }
    }

    /** Draws the front window, and the dialog over it, into a PNG file. */
    public void shot(File file) throws Exception {
        View decor = activity().getWindow().getDecorView();
        // At least 1x1, for a window not yet laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = frontDialog();
        if (dialog != null) {
            View dialogDecor = dialog.getWindow().getDecorView();
            // The window is dimmed with black at alpha 128 of 255, then the dialog drawn centred:
            // a 1080-wide window with an 800-wide dialog gets an x offset of 140.
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            canvas.save();
            canvas.translate((bitmap.getWidth() - dialogDecor.getWidth()) / 2f, (bitmap.getHeight() - dialogDecor.getHeight()) / 2f);
            dialogDecor.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream stream = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
