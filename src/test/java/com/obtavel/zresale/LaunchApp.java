package com.obtavel.zresale;

import android.app.Activity;

import com.obtavel.zresale.stub.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * The start command (README): `mvn -q test -Dtest=LaunchApp`. Starts the API stand-in, then the app's
 * launcher activity under Robolectric as a fresh install; prints the texts of each screen it opened and
 * writes a screenshot of each to target/launch-N-Name.png. With -Duser=NAME -Dpassword=PWD it then logs in
 * on the login screen and shows the main screen too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void start() throws Exception {
        ApiServer server = AppTestSupport.startServer(System.getProperty("data"));
        try {
            List<Activity> shown = AppTestSupport.launch();
            int n = 0;
            for (Activity activity : shown) {
                show(activity, ++n);
            }
            String user = System.getProperty("user");
            if (user != null) {
                Activity login = shown.get(shown.size() - 2);
                Activity main = AppTestSupport.start(AppTestSupport.logIn(login, user, System.getProperty("password", "")));
                AppTestSupport.idleFor(3000);
                show(main, ++n);
            }
        } finally {
            server.stop();
        }
    }

    private static void show(Activity activity, int n) throws Exception {
        String name = activity.getClass().getSimpleName();
        String file = "target/launch-" + n + "-" + name + ".png";
        System.out.println("== " + name + (activity.isFinishing() ? " (finished)" : "") + ": "
                + AppTestSupport.texts(activity.getWindow().getDecorView()));
        if (!activity.isFinishing()) {
            AppTestSupport.screenshot(activity, file);
            System.out.println("   screenshot: " + file);
        }
    }
}
