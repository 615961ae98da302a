package com.fenneLin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenneLin.activityComm.TextReader;

import com.fenneLin.syn.SignInActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs stubs/server.js on a free port and points the app's server_url at it. */
public class StubServer {
    /**
     * One server for the whole JVM: the first call starts it and later calls reuse its URL.
     */
    private static String url = null;

    public static void use() throws Exception {
        if (url == null) {
            // The "0" argument asks the script for a free port. stderr is merged, so one stream is
            // read.
            final Process process = new ProcessBuilder("node", "stubs/server.js", "0").redirectErrorStream(true).start();
            // The server process is destroyed when the JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            url = "http://127.0.0.1:" + line.split(" ")[1];
        }
        // Written on every call, so a test that pointed server_url elsewhere gets the stub back.
        // commit, not apply, stores it before the next step.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit()
                .putString("server_url", url).commit();
    }

    /** Lets a share app take ACTION_SEND, as one on a phone would. */
    public static void acceptShares() throws Exception {
        // CATEGORY_DEFAULT is needed because implicit startActivity intents carry it; without it
        // nothing resolves ACTION_SEND for text/plain.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName target = new ComponentName("com.example.share", "com.example.share.Send");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(target);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(target, filter);
    }

    /** The text the activity shared through the chooser it started. */
    public static String sharedText(final Activity from) throws Exception {
        final Intent[] started = new Intent[1];
        // The assignment inside the condition keeps the intent the wait found; the one-slot array
        // lets the lambda write it.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        // The activity must share through a chooser, whose EXTRA_INTENT holds the send intent with
        // the text.
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        return ((Intent) started[0].getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The next screen of that class the activity starts. */
    public static Intent waitForStarted(final Activity from, final Class<?> cls) throws Exception {
        final Intent[] started = new Intent[1];
        // Started intents of other classes are taken off the queue and dropped while waiting.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null
                && cls.getName().equals(started[0].getComponent().getClassName()));
        return started[0];
    }

    /** The toast the action shows. */
    public static String toastAfter(Runnable action) throws Exception {
        // Reset first, so an earlier toast cannot end the wait.
        ShadowToast.reset();
        action.run();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The text the reader shows for the intent that was started. */
    public static String readerText(Intent intent) {
        assertEquals(TextReader.class.getName(), intent.getComponent().getClassName());
        // The reader gets its own controller. Its text is the first child of the content view's
        // first child.
        Activity reader = Robolectric.buildActivity(TextReader.class, intent).setup().get();
        ViewGroup scroll = (ViewGroup) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) scroll.getChildAt(0)).getText().toString();
    }

    /** The server's answer to a request the test makes itself. */
    public static String get(String path) throws Exception {
        // Blocks on the calling thread; the body is read as UTF-8.
        return new String(new java.net.URL(url + path).openStream().readAllBytes(), "UTF-8");
    }

    /**
     * Signs the name in on the sign-in screen the host started, closes the screen as Android does and
     * hands its result to the host.
     */
    public static void signIn(ShadowActivity.IntentForResult request, Activity host) throws Exception {
        // Default name for tests that do not care who signs in.
        signIn(request, host, "书友甲");
    }

    public static void signIn(ShadowActivity.IntentForResult request, Activity host, String name) throws Exception {
        assertEquals(SignInActivity.class.getName(), request.intent.getComponent().getClassName());
        ActivityController<SignInActivity> controller = Robolectric.buildActivity(SignInActivity.class, request.intent).setup();
        Activity screen = controller.get();
        // The form is positional: child 0 is the name field and child 1 the submit button.
        ViewGroup form = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(name);
        form.getChildAt(1).performClick();
        // Waits for the screen to finish itself after the submit.
        waitFor(screen::isFinishing);
        // The screen is run down before its result is handed over, so the host receives it after
        // the screen ends, as on a device.
        controller.pause().stop().destroy();
        // The result code and data are read off the finished screen and delivered for the host's
        // original request.
        shadowOf(host).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Runs the main looper, its clock included, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 500 rounds of 100 ms looper time: about 50 s of simulated time and at least 5 s of real
        // time, then failure.
        for (int i = 0; i < 500; i++) {
            // idleFor moves the clock forward, so delayed posts and timeouts run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            // The real sleep lets background threads, such as HTTP calls, make progress.
            Thread.sleep(10);
        }
        fail("timed out");
    }
}
