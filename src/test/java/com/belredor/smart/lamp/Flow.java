/*
 * Shared base for the lamp tests. It sets class-wide system properties, signs up and logs in a
 * fresh user, then walks the app from SplashActivity through the screen it starts to MainActivity.
 * Tests move between screens by building whatever activity the last one started. They wait for
 * background work by idling the main looper in a loop until a condition holds. A subclass assigns
 * the log field to its screen's log view before calling see.
 */
package com.belredor.smart.lamp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belredor.smart.activity.MainActivity;
import com.belredor.smart.activity.SplashActivity;
import com.belredor.smart.util.AccountUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.nio.file.Files;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import standin.LampDevice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's paths for these tests, from SplashActivity on, logged in. */
public abstract class Flow {

    /** Own meeting folder for the P2P stand-in; web requests go to a closed loopback port. */
    @BeforeClass
    public static void setUpClass() throws Exception {
        // Each class gets a new temporary directory, so files left there by an earlier class are
        // not seen.
        System.setProperty("ppcs.dir", Files.createTempDirectory("ppcs").toString());
        for (String p : new String[]{"http", "https"}) {
            // Proxying both schemes to port 1 on the loopback address keeps HTTP(S) requests from
            // leaving the machine.
            System.setProperty(p + ".proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
            System.setProperty(p + ".proxyPort", "1");
        }
    }

    @AfterClass
    public static void tearDownClass() {
        // Clears exactly the five properties set above, so later test classes start without them.
        for (String p : new String[]{"ppcs.dir", "http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"}) {
            System.clearProperty(p);
        }
    }

    @After
    public void stopDevice() {
        // Stops the device after every test, so the next test starts its own.
        LampDevice.stop();
    }

    /** Signs up and logs in through the Bmob stand-in, then starts the app up to MainActivity. */
    static MainActivity main() {
        AccountUtil.setInitP2pSdk(false); // static: the last test's MainActivity set it
        BmobUser user = new BmobUser();
        // A nanoTime suffix gives each call a new username, so signUp never meets an earlier
        // test's user.
        user.setUsername("t6" + System.nanoTime());
        user.setPassword("secret6");
        // Results are ignored here; idle below runs the callbacks already queued on the main
        // looper.
        SaveListener<BmobUser> none = new SaveListener<BmobUser>() {
            @Override
            public void done(BmobUser result, BmobException e) {
            }
        };
        user.signUp(none);
        user.login(none);
        idle();
        // The splash screen starts one screen, and building that screen starts MainActivity. T is
        // inferred from the return type, so any other final activity fails with
        // ClassCastException.
        return next(next(Robolectric.buildActivity(SplashActivity.class).setup().get()));
    }

    /** Builds the activity the last one started. */
    static <T extends Activity> T next(Activity from) {
        return Flow.<T>start(from).get();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> start(Activity from) {
        // Robolectric's getNextStartedActivity takes the intent off its queue. If nothing was
        // started, the intent is null and the next line throws NullPointerException.
        Intent intent = shadowOf(from.getApplication()).getNextStartedActivity();
        try {
            // Building with the started intent hands its extras to the new screen; setup runs it
            // through create, start and resume.
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        } catch (ClassNotFoundException e) {
            // Wrapped as AssertionError, so callers need not declare a checked exception.
            throw new AssertionError(e);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (15 s at most). */
    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            // The deadline is checked before each idle, so a condition that never holds fails
            // about 15000 ms after the call.
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            // Parks 10 ms between idles so background threads can post their results.
            LockSupport.parkNanos(10_000_000);
        }
    }

    /**
     * Stays null until the subclass points it at its screen's log view; see depends on it.
     */
    TextView log;

    /** Waits until the screen's log shows the text. */
    void see(String text) {
        until(() -> text(log).contains(text));
    }

    static int count(TextView view, String text) {
        // Pattern.quote makes braces and quotes match literally, and the -1 limit keeps trailing
        // empty parts. For example, "xAyA" split on "A" gives ["x", "y", ""]: 3 - 1 = 2 matches.
        return text(view).split(Pattern.quote(text), -1).length - 1;
    }

    static String text(View view) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) view).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    static void click(View view) {
        view.performClick();
        idle();
    }
}
