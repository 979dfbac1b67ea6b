/*
 * For each line it picks a public method by name and argument count, and turns each argument into
 * an int where that parameter is int. It calls the method statically or on the class's
 * getInstance() result. It then drains the main looper and prints the return value, the newest
 * toast, each started intent and each new callbackToGame entry. The toast and callback counters
 * carry across lines, so each line prints only what it caused.
 */
package om.nomnom.mblast;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.adjust.android.sdk.callback.AdjustCallbackManager;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import payments.PaymentsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Does the script engine's part: with the app started and the payments server stand-in on
 * loopback, runs the calls of the file named by -Dcalls=FILE (one a line, tab-separated: class,
 * method, string arguments) and prints what each returned and what reached the player.
 */
@RunWith(RobolectricTestRunner.class)
public class Example extends AppHost {

    @Test
    public void run() throws Exception {
        PaymentsServer server = new PaymentsServer();
        System.setProperty("googlepay.url", server.url());
        int toasts = ShadowToast.shownToastCount();
        int callbacks = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.isBlank()) continue;
            // A limit of -1 keeps trailing empty fields, so a line ending in a tab passes "" as
            // its last argument.
            String[] fields = line.split("\t", -1);
            Class<?> type = Class.forName(fields[0]);
            Method method = null;
            for (Method candidate : type.getMethods()) {
                // When overloads share the same argument count, the last one the loop meets is
                // used.
                if (candidate.getName().equals(fields[1]) && candidate.getParameterCount() == fields.length - 2) method = candidate;
            }
            Object[] args = new Object[fields.length - 2];
            for (int i = 0; i < args.length; i++) {
                // For example, "org.cocos2dx.javascript.DeviceAction<TAB>vibrator<TAB>120<TAB>1"
                // passes Integer 120 and 1 when both parameters are int.
                args[i] = method.getParameterTypes()[i] == int.class ? (Object) Integer.parseInt(fields[i + 2]) : fields[i + 2];
            }
            // Instance methods run on the object returned by the class's static no-argument
            // getInstance().
            Object target = Modifier.isStatic(method.getModifiers()) ? null : type.getMethod("getInstance").invoke(null);
            System.out.println("> " + line.replace('\t', ' '));
            Object result = method.invoke(target, args);
            // Twelve rounds give 1.2 s of looper time and 0.6 s of real sleep for posted and
            // background work before results are printed.
            for (int round = 0; round < 12; round++) settle();
            if (method.getReturnType() != void.class) System.out.println("  returned: " + result);
            // Only the newest toast is printed, so of two toasts from one call only the second
            // appears.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            }
            // Drains every intent the activity started; for a chooser, the wrapped EXTRA_INTENT is
            // printed as well.
            for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
                Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                System.out.println("  started: " + intent.toUri(0) + (inner == null ? "" : " around " + inner.toUri(0)));
            }
            List<String> sent = logs(AdjustCallbackManager.TAG);
            for (; callbacks < sent.size(); callbacks++) System.out.println("  callbackToGame: " + sent.get(callbacks));
        }
        server.close();
    }
}
