package com.fenneLin;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenneLin.syn.SignInActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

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
    private static String url = null;

    public static void use() throws Exception {
        if (url == null) {
            final Process process = new ProcessBuilder("node", "stubs/server.js", "0").redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            url = "http://127.0.0.1:" + line.split(" ")[1];
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit()
                .putString("server_url", url).commit();
    }

    /** The server's answer to a request the test makes itself. */
    public static String get(String path) throws Exception {
        return new String(new java.net.URL(url + path).openStream().readAllBytes(), "UTF-8");
    }

    /**
     * Signs the name in on the sign-in screen the host started, closes the screen as Android does and
     * hands its result to the host.
     */
    public static void signIn(ShadowActivity.IntentForResult request, Activity host) throws Exception {
        signIn(request, host, "书友甲");
    }

    public static void signIn(ShadowActivity.IntentForResult request, Activity host, String name) throws Exception {
        assertEquals(SignInActivity.class.getName(), request.intent.getComponent().getClassName());
        ActivityController<SignInActivity> controller = Robolectric.buildActivity(SignInActivity.class, request.intent).setup();
        Activity screen = controller.get();
        ViewGroup form = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(name);
        form.getChildAt(1).performClick();
        waitFor(screen::isFinishing);
        controller.pause().stop().destroy();
        shadowOf(host).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Runs the main looper, its clock included, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }
}
