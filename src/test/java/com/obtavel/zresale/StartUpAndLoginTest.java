package com.obtavel.zresale;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.obtavel.zresale.login.GuidePageActivity;
import com.obtavel.zresale.login.LoginActivity;
import com.obtavel.zresale.main.MainActivity;
import com.obtavel.zresale.stub.ApiServer;
import com.obtavel.zresale.util.UserPrefs;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 启动与登录：启动页、引导页、登录、已登录再启动、新版本再显示引导、令牌失效回到登录页。
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpAndLoginTest {

    /**
     * Kept so that tearDown can stop this server and serverLogOut can reach its URL.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // startServer also points HttpClient.apiServer at this server, so every request the app
        // makes goes here.
        server = AppTestSupport.startServer(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The launcher on a fresh install finishes and leaves the guide over the login screen. */
    @Test
    public void launcherShowsGuideOverLogin() throws Exception {
        // On a fresh install the launcher's screen starts the login screen and then the guide, and
        // launch returns them in start order.
        List<Activity> shown = AppTestSupport.launch();

        // Three screens are expected: the launcher's, which has already finished, then login, then
        // the guide on top of it.
        assertEquals(3, shown.size());
        assertTrue(shown.get(0) instanceof MainActivity);
        assertTrue(shown.get(0).isFinishing());
        Activity login = shown.get(1);
        Activity guide = shown.get(2);
        assertTrue(login instanceof LoginActivity);
        assertTrue(guide instanceof GuidePageActivity);

        ViewPager pager = guide.findViewById(R.id.focusPager);
        // The guide has three pages. On the first page the dot indicator shows and the enter
        // button is hidden, and the skip text is among the pager's visible texts.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.focusPoint).getVisibility());
        assertEquals(View.GONE, guide.findViewById(R.id.tv_enter_app).getVisibility());
        assertTrue(AppTestSupport.texts(pager).contains("跳过"));

        assertNotNull(login.findViewById(R.id.ed_input_userName));
        assertNotNull(login.findViewById(R.id.ed_input_userPsw));
        // With both fields empty, the login button starts disabled.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_user_agreement).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_privacy_agreement).getVisibility());
    }

    /** The guide closes from skip on any page, from the enter button or a fast left fling on the last page only. */
    @Test
    public void guideClosesBySkipEnterOrLastPageFling() throws Exception {
        // The guide's own intent is reused so that each round below starts a fresh guide on page
        // one.
        Intent guideIntent = AppTestSupport.launch().get(2).getIntent();

        Activity guide = AppTestSupport.start(guideIntent);
        skipButton(guide).performClick();
        assertTrue(guide.isFinishing());

        guide = AppTestSupport.start(guideIntent);
        ViewPager pager = guide.findViewById(R.id.focusPager);
        // A fling on the first page must only turn the page, not close the guide.
        fling(pager);
        assertFalse("a fling before the last page only pages", guide.isFinishing());
        // Jumps to the last page (index 2 of 3) without animation; the short idle lets the page
        // change take effect before the visibility checks.
        pager.setCurrentItem(2, false);
        AppTestSupport.idleFor(50);
        assertEquals(View.GONE, guide.findViewById(R.id.focusPoint).getVisibility());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.tv_enter_app).getVisibility());
        guide.findViewById(R.id.tv_enter_app).performClick();
        assertTrue(guide.isFinishing());

        guide = AppTestSupport.start(guideIntent);
        pager = guide.findViewById(R.id.focusPager);
        pager.setCurrentItem(2, false);
        AppTestSupport.idleFor(50);
        // The same fling on the last page closes the guide.
        fling(pager);
        assertTrue(guide.isFinishing());
    }

    /** A user from the data file logs in; the main screen opens and its requests carry the stored token. */
    @Test
    public void loginOpensMainWithStoredToken() throws Exception {
        List<Activity> shown = AppTestSupport.launch();
        Activity login = shown.get(1);
        // The guide is skipped first, so the login screen beneath it is the one acted on.
        skipButton(shown.get(2)).performClick();

        // logIn fills both fields, taps the button and waits up to five seconds for a started
        // activity; null would mean no screen was opened.
        Intent next = AppTestSupport.logIn(login, "zhangsan", "123456");
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertTrue(UserPrefs.isLoggedIn(login));

        Activity main = AppTestSupport.start(next);
        assertFalse(main.isFinishing());
        // Replies are delivered on the main looper, so idleUntil has to keep running it until the
        // user's name from the data file appears.
        assertTrue(AppTestSupport.idleUntil(() -> "张三".equals(text(main, R.id.tv_home_name)), 5000));
    }

    /** The button follows the trimmed fields, a wrong password shows the server's message, the agreements open. */
    @Test
    public void loginRulesAndAgreementLinks() throws Exception {
        List<Activity> shown = AppTestSupport.launch();
        Activity login = shown.get(1);
        skipButton(shown.get(2)).performClick();
        TextView user = login.findViewById(R.id.ed_input_userName);
        TextView pwd = login.findViewById(R.id.ed_input_userPsw);
        View button = login.findViewById(R.id.btn_login);

        // Whitespace-only input counts as empty, so the button stays off until both fields have
        // text after trimming.
        user.setText("   ");
        pwd.setText("123456");
        assertFalse(button.isEnabled());
        user.setText("zhangsan");
        assertTrue(button.isEnabled());
        pwd.setText("  ");
        assertFalse(button.isEnabled());
        pwd.setText("123456");
        assertTrue(button.isEnabled());
        // The clear icon empties the user name field, which switches the button off again.
        login.findViewById(R.id.iv_clear_userInfo).performClick();
        assertEquals("", user.getText().toString());
        assertFalse(button.isEnabled());

        // With a wrong password the server's message must appear as a toast, no screen may start
        // and no login may be stored.
        user.setText("zhangsan");
        pwd.setText("wrong1");
        button.performClick();
        assertTrue(AppTestSupport.idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertFalse(UserPrefs.isLoggedIn(login));

        // Each agreement link must open the web screen with its own title and its own URL.
        checkAgreement(login, R.id.tv_privacy_agreement, "隐私协议", "https://www.shop.example/policy.html");
        checkAgreement(login, R.id.tv_user_agreement, "用户协议", "https://www.shop.example/ReadMe4Customer.html");
    }

    /**
     * After login the main screen shows; a later start with the stored token goes straight to it
     * with no guide; a new app version shows the guide once more, and only once.
     */
    @Test
    public void laterStartsSkipLoginAndShowGuideOncePerVersion() throws Exception {
        // First run: the guide is left through the enter button on its last page, then login
        // follows, and the main screen must not start the guide again.
        List<Activity> shown = AppTestSupport.launch();
        Activity guide = shown.get(2);
        ((ViewPager) guide.findViewById(R.id.focusPager)).setCurrentItem(2, false);
        AppTestSupport.idleFor(50);
        guide.findViewById(R.id.tv_enter_app).performClick();
        Activity main = AppTestSupport.start(AppTestSupport.logIn(shown.get(1), "lisi", "654321"));
        assertNull("no guide after login", shadowOf(main).getNextStartedActivity());

        // A second launch with the stored token goes straight to a main screen that stays open,
        // with no login screen and no guide.
        shown = AppTestSupport.launch();
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof MainActivity);
        assertFalse(shown.get(0).isFinishing());
        Activity later = shown.get(0);
        assertTrue(AppTestSupport.idleUntil(() -> "李四".equals(text(later, R.id.tv_home_name)), 5000));

        // A new app version makes the guide due again: the main screen stays, and the guide is
        // started over it.
        MApplication.appVersion = "1.0.5";
        shown = AppTestSupport.launch();
        assertEquals(2, shown.size());
        assertFalse(shown.get(0).isFinishing());
        assertTrue(shown.get(1) instanceof GuidePageActivity);
        // The preference key ends with the version, so each version gets its own once-only flag.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("hmm_guide", 0)
                .getBoolean("once_show_guide_shouye1.0.5", false));

        // With that flag set, the next launch shows the main screen alone.
        shown = AppTestSupport.launch();
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof MainActivity);
    }

    /** Once the server drops the token, a refresh of home ends on the login screen with main closed. */
    @Test
    public void droppedTokenEndsOnLoginWithMainClosed() throws Exception {
        List<Activity> shown = AppTestSupport.launch();
        skipButton(shown.get(2)).performClick();
        // Waits for home to load first, so the later refresh runs on a loaded screen.
        Activity main = AppTestSupport.start(AppTestSupport.logIn(shown.get(1), "zhangsan", "123456"));
        assertTrue(AppTestSupport.idleUntil(() -> "张三".equals(text(main, R.id.tv_home_name)), 5000));

        // Drops the stored token on the server, so the next request made with it is rejected.
        serverLogOut(UserPrefs.getToken(main));
        ((SmartRefreshLayout) main.findViewById(R.id.sr_refresh_home)).autoRefresh();
        // Advances the looper clock by a second so that the delayed start of autoRefresh runs;
        // idle alone only runs tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The main screen finishing is the sign that the rejected reply was handled.
        assertTrue(AppTestSupport.idleUntil(main::isFinishing, 5000));

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The return to login must carry CLEAR_TOP.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        // The started login screen must stay open and not move on by itself.
        assertFalse(AppTestSupport.start(next).isFinishing());
    }

    /**
     * Returns null when the view is not in this activity's layout, so a poll can run before the
     * view exists.
     */
    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** The skip text on the guide's current page. */
    private static View skipButton(Activity guide) {
        ViewPager pager = guide.findViewById(R.id.focusPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Pages sit side by side, so the current page is the child whose left edge equals the
            // pager's scroll offset; for example, at scroll 0 it is the page at left 0.
            if (page.getLeft() - pager.getScrollX() == 0) {
                return page.findViewById(R.id.once_into);
            }
        }
        // Falls back to the first child when no page lines up exactly, for example in the middle
        // of a scroll.
        return pager.getChildAt(0).findViewById(R.id.once_into);
    }

    /** A fast swipe to the left across the pager. */
    private static void fling(View pager) {
        // All four events share the down time t and are spaced 10 ms apart, so the finger travels
        // from x 600 to x 150, 450 pixels in 30 ms. That is 15 px/ms, which reads as a fast fling
        // rather than a slow drag.
        long t = SystemClock.uptimeMillis();
        float y = 300;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 450, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 150, y, 0));
    }

    private static void checkAgreement(Activity login, int link, String title, String url) throws Exception {
        login.findViewById(link).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(MyWebActivity.class.getName(), intent.getComponent().getClassName());
        Activity web = AppTestSupport.start(intent);
        assertEquals(title, text(web, R.id.tv_title));
        // Reads the URL the WebView was last told to load, taken from its Robolectric shadow.
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /** The server side drops a token, as its logout endpoint does. */
    private void serverLogOut(String token) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(server.url() + "/api/User/LogOut").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(("{\"token\":\"" + token + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        // Anything other than 200 fails here, before the rest of the test relies on the token
        // being gone.
        assertEquals(200, http.getResponseCode());
        http.disconnect();
    }
}
