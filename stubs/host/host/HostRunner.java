/*
 * Stand-in for the Cocos host: there is no engine or JS here, so this launches the app under
 * Robolectric from its manifest, then makes the JS side's calls read from a file, one a line
 * ("full.class.Name.method arg1 arg2 ..."; "" is an empty string; "Name.get().method" calls a method
 * of what the static get() returns), converting each argument to the method's parameter type as
 * the engine's reflection bridge does (a Context parameter gets the app). After each call it lets the main
 * looper and network replies settle, and prints the call's return value as JS receives it, every
 * script evaluated back into JS and every toast shown.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drasaro.game.xyqsj.R;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HostRunner {
    private static final String CALLS = "host.calls";
    private static final long STEP_MS = 50;
    private static final long QUIET_MS = 1500;
    private static final long MAX_SETTLE_MS = 12000;

    private static int sToastsSeen;
    private static int sScriptsSeen;
    private static final Set<View> sInWindowToastsSeen = Collections.newSetFromMap(new IdentityHashMap<>());

    public static void main(String[] args) {
        if (args.length != 1) {
            System.err.println("usage: HostRunner <calls file>");
            System.exit(2);
        }
        System.setProperty(CALLS, args[0]);
        Result result = new JUnitCore().run(HostRunner.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        System.out.println("started " + activity.getClass().getName());
        giveManifestIcon(activity);
        settle(activity);
        File[] logs = activity.getExternalFilesDir("xlog").listFiles();
        for (File log : logs == null ? new File[0] : logs) {
            System.out.println("[log file] " + log + ": " + Files.readAllLines(log.toPath()).get(0));
        }
        for (String line : Files.readAllLines(Paths.get(System.getProperty(CALLS)))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                Object value = call(line);
                if (value != Void.TYPE) {
                    System.out.println("= " + jsValue(value));
                }
            } catch (InvocationTargetException e) {
                // The engine clears a Java exception and JS gets a failed call.
                System.out.println("! " + e.getCause());
            } catch (ReflectiveOperationException e) {
                System.out.println("! no such method: " + e.getMessage());
            }
            settle(activity);
        }
    }

    /** A device's package manager loads the manifest's icon; Robolectric's answers only the icons set on it. */
    public static void giveManifestIcon(Activity activity) {
        shadowOf(activity.getPackageManager()).setApplicationIcon(activity.getPackageName(),
                activity.getDrawable(activity.getApplicationInfo().icon));
    }

    /**
     * Calls the public static method a line names, or with "Type.get().method" the method of what
     * that static method returns; Void.TYPE for a void method.
     */
    static Object call(String line) throws Exception {
        String[] words = line.split("\\s+");
        // The engine's JS-to-Java bridge only reaches static methods, so the "Name.get().method"
        // form works here but has no counterpart from JS.
        int chain = words[0].indexOf("().");
        Object target = chain < 0 ? null : call(words[0].substring(0, chain));
        int dot = words[0].lastIndexOf('.');
        Class<?> type = target != null ? target.getClass() : Class.forName(words[0].substring(0, dot));
        String name = words[0].substring(dot + 1);
        // This takes the first public method with the right name, static-ness and argument count.
        // The engine's bridge instead matches the exact signature the JS call gives, so overloads
        // that share a count may resolve differently here.
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers()) == (target == null)
                    && method.getParameterCount() == words.length - 1) {
                Class<?>[] types = method.getParameterTypes();
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    args[i] = convert(words[i + 1], types[i]);
                }
                Object value = method.invoke(target, args);
                return method.getReturnType() == void.class ? Void.TYPE : value;
            }
        }
        throw new NoSuchMethodException(line);
    }

    private static Object convert(String word, Class<?> type) {
        if (type == int.class) return Integer.parseInt(word);
        if (type == float.class) return Float.parseFloat(word);
        if (type == boolean.class) return Boolean.parseBoolean(word);
        // The engine's bridge passes only int, float, boolean and String arguments, so a method
        // taking a Context can be called here but not from JS.
        if (type == Context.class) return RuntimeEnvironment.getApplication();
        return "\"\"".equals(word) ? "" : word;
    }

    private static String jsValue(Object value) {
        if (value instanceof String) {
            return "\"" + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        }
        // The engine's bridge returns only int, float, boolean, String or nothing to JS, so a
        // Bitmap result printed here has no counterpart there.
        if (value instanceof Bitmap) {
            return "Bitmap " + ((Bitmap) value).getWidth() + "x" + ((Bitmap) value).getHeight();
        }
        return String.valueOf(value);
    }

    /**
     * Runs the main looper, its clock kept in step with real time, until nothing new has been
     * printed for a while (network replies come in on other threads). The activity, if any, is
     * where in-window toasts are looked for.
     */
    public static void settle(Activity activity) throws InterruptedException {
        long quiet = 0;
        for (long waited = 0; waited < MAX_SETTLE_MS && quiet < QUIET_MS; waited += STEP_MS) {
            Thread.sleep(STEP_MS);
            ShadowLooper.idleMainLooper(STEP_MS, TimeUnit.MILLISECONDS);
            quiet = printNew(activity) ? 0 : quiet + STEP_MS;
        }
    }

    private static boolean printNew(Activity activity) {
        boolean printed = false;
        // evalString prints each script itself; only whether new ones came matters here.
        if (sScriptsSeen < Cocos2dxJavascriptJavaBridge.EVALUATED.size()) {
            sScriptsSeen = Cocos2dxJavascriptJavaBridge.EVALUATED.size();
            printed = true;
        }
        if (ShadowToast.shownToastCount() > sToastsSeen) {
            sToastsSeen = ShadowToast.shownToastCount();
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
            printed = true;
        }
        return activity != null && printInWindowToasts(activity.getWindow().getDecorView()) || printed;
    }

    private static boolean printInWindowToasts(View view) {
        boolean printed = false;
        if (view.getId() == R.id.toast_text && view.isAttachedToWindow() && sInWindowToastsSeen.add(view)) {
            System.out.println("[toast] " + ((TextView) view).getText());
            printed = true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printed |= printInWindowToasts(((ViewGroup) view).getChildAt(i));
            }
        }
        return printed;
    }
}
