package com.obtavel.zresale;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtavel.zresale.net.HttpClient;
import com.obtavel.zresale.stub.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests and the start command: the API stand-in, the app's start, waiting and reading the screen.
 */
public class AppTestSupport {

    /** Starts the stand-in server (stubs/) on a free loopback port and points the app at it. */
    public static ApiServer startServer(String dataFile) throws Exception {
        ApiServer server = ApiServer.start(dataFile);
        HttpClient.apiServer = server.url();
        return server;
    }

    /** Points the app at a loopback port where nothing listens, so its requests fail to connect. */
    public static void cutConnection() throws IOException {
        try (ServerSocket closed = new ServerSocket(0)) {
            HttpClient.apiServer = "http://127.0.0.1:" + closed.getLocalPort();
        }
    }

    /** Runs the main looper until done holds (replies arrive on it) or the time is up. */
    public static boolean idleUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    public static void idleFor(long ms) throws InterruptedException {
        idleUntil(() -> false, ms);
    }

    /** The app's launcher intent, as the system would send it. */
    public static Intent launcherIntent() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Starts the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The activities started by the launcher and by what it started, in order, with the top one last. */
    public static List<Activity> launch() throws Exception {
        List<Activity> shown = new ArrayList<>();
        Activity first = start(launcherIntent());
        idleFor(300);
        shown.add(first);
        List<Intent> next = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(first).getNextStartedActivity()) != null) {
            next.add(0, intent);
        }
        for (Intent i : next) {
            shown.add(start(i));
        }
        return shown;
    }

    /** Logs in on the login screen as a person would and returns the started main screen's intent. */
    public static Intent logIn(Activity login, String user, String password) throws Exception {
        ((TextView) login.findViewById(R.id.ed_input_userName)).setText(user);
        ((TextView) login.findViewById(R.id.ed_input_userPsw)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        final Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null, 5000);
        return started[0];
    }

    /** From the launcher: logs in on the login screen it opened and returns the started main screen's intent. */
    public static Intent logInFromStart(String user, String password) throws Exception {
        List<Activity> shown = launch();
        return logIn(shown.get(shown.size() - 2), user, password);
    }

    /** The texts of the visible text views under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 720;
        int height = root.getHeight() > 0 ? root.getHeight() : 1280;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
