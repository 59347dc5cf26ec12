/*
 * Robolectric tests of registration, login, starting while logged in, the forgot-password link and
 * feedback. Each is driven from SplashActivity through clicks on the login screen's fragments.
 * logOut() clears Bmob's current user by reflection before each start, and feedback reads Bmob's
 * saved map the same way to count new objects. next() takes the last started intent off the queue,
 * checks its class and builds it, draining the main looper before and after, so callers step
 * through screens in the order the app starts them.
 */
package com.belredor.smart.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belredor.smart.R;
import com.belredor.smart.activity.FeedbackActivity;
import com.belredor.smart.activity.ForgetPwdActivity;
import com.belredor.smart.activity.LoginActivity;
import com.belredor.smart.activity.MainActivity;
import com.belredor.smart.activity.SplashActivity;
import com.belredor.smart.entity.bmob.Feedback;
import com.belredor.smart.fragment.LoginFragment;
import com.belredor.smart.fragment.RegisterFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Map;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobUser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 4's jobs, each from the app's start, on the in-process bmob stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Runs once per class and leaves alone any proxy that is already set.
     */
    @BeforeClass
    public static void loopbackOnly() throws Exception {
        // The home tab fetches the weather: send it to a closed loopback port
        int port;
        // Binding port 0 picks a free port, which is closed straight away, so connections through
        // the proxy are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        for (String scheme : new String[]{"http", "https"}) {
            if (System.getProperty(scheme + ".proxyHost") == null) {
                System.setProperty(scheme + ".proxyHost", "127.0.0.1");
                System.setProperty(scheme + ".proxyPort", String.valueOf(port));
            }
        }
    }

    @Test
    public void register() throws Exception {
        LoginActivity a = start();
        a.findViewById(R.id.ivRegister).performClick();
        ViewPager pager = a.findViewById(R.id.viewPager);
        // Tapping ivRegister moves the pager to the register page, item 1.
        assertEquals(1, pager.getCurrentItem());
        View page = register(a, "13800138034", "pw34", "pw34");
        // On success the form is cleared, the pager returns to the login page and the login fields
        // are filled with the new phone and password.
        assertEquals("注册成功 请登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(page, R.id.etPhoneNum) + text(page, R.id.etPwd) + text(page, R.id.etRePwd));
        assertEquals(0, pager.getCurrentItem());
        View login = page(a, LoginFragment.class);
        assertEquals("13800138034", text(login, R.id.etPhoneNum));
        assertEquals("pw34", text(login, R.id.etPwd));
    }

    @Test
    public void loginScreenRefusals() throws Exception {
        LoginActivity a = start();
        // Each row holds phone, password, repeated password and expected toast. The first phone
        // has only 10 digits.
        String[][] cases = {
                {"1380013803", "pw", "pw", "手机号有误"},
                {"13800138134", "pw", "px", "两次输入密码不一致"},
                {"13800138134", "", "pw", "输入不完整 请检查"},
                // none of the above was saved, so this one is new
                {"13800138134", "pw", "pw", "注册成功 请登录"},
                {"13800138134", "pw2", "pw2", "注册失败：该账号已注册"},
        };
        for (String[] c : cases) {
            View page = register(a, c[0], c[1], c[2]);
            assertEquals(c[0], c[3], ShadowToast.getTextOfLatestToast());
            // Refused registrations keep the typed phone, while a successful one clears the form.
            if (!c[3].startsWith("注册成功")) {
                assertEquals(c[0], text(page, R.id.etPhoneNum));
            }
        }
        // An empty phone or an empty password refuses login with the same toast, and no activity
        // is started.
        login(a, "", "pw");
        assertEquals("输入不完整 请检查", ShadowToast.getTextOfLatestToast());
        login(a, "13800138134", "");
        assertEquals("输入不完整 请检查", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a.getApplication()).getNextStartedActivity());
    }

    @Test
    public void logIn() throws Exception {
        LoginActivity a = start();
        register(a, "13800138234", "pw", "pw");
        login(a, "13800138234", "wrong");
        assertEquals("登录失败：用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // A wrong password starts nothing and leaves the login screen open.
        assertNull(shadowOf(a.getApplication()).getNextStartedActivity());
        assertFalse(a.isFinishing());
        login(a, "13800138234", "pw");
        // next() fails unless the next started activity is MainActivity, and the login screen then
        // finishes.
        next(MainActivity.class);
        assertTrue(a.isFinishing());
    }

    @Test
    public void startWhileLoggedIn() throws Exception {
        // loggedIn leaves the user current, so the start skips the form: LoginActivity finishes at
        // once and starts MainActivity.
        loggedIn("13800138334");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(next(LoginActivity.class).get().isFinishing());
        assertEquals("已登录", text(mine(next(MainActivity.class).get()), R.id.tvStatus));

        // After the user is cleared, a newly built MainActivity shows the logged-out status.
        logOut();
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("未登录", text(mine(m), R.id.tvStatus));
    }

    @Test
    public void forgetPassword() throws Exception {
        LoginActivity a = start();
        page(a, LoginFragment.class).findViewById(R.id.tvForgetPwd).performClick();
        assertEquals("Change password", text(next(ForgetPwdActivity.class).get(), R.id.tvTitle));
    }

    @Test
    public void feedback() throws Exception {
        mine(loggedIn("13800138434").get()).findViewById(R.id.tvFeedback).performClick();
        FeedbackActivity f = next(FeedbackActivity.class).get();
        // A live reference to the static saved map, so its size is read again after each submit.
        Map<?, ?> saved = saved();
        int before = saved.size();
        set(f, R.id.etContact, "t34@example.com");
        // With only a contact filled in, the content toast appears, so content is checked before
        // contact.
        f.findViewById(R.id.btnSubmit).performClick();
        idle();
        assertEquals("Please enter your feedback", ShadowToast.getTextOfLatestToast());
        set(f, R.id.etContent, "lamp t34 blinks");
        set(f, R.id.etContact, "");
        f.findViewById(R.id.btnSubmit).performClick();
        idle();
        assertEquals("Please enter your contact", ShadowToast.getTextOfLatestToast());
        // Neither refused submit saved anything or closed the screen.
        assertEquals(before, saved.size());
        assertFalse(f.isFinishing());

        set(f, R.id.etContact, "t34@example.com");
        f.findViewById(R.id.btnSubmit).performClick();
        idle();
        assertEquals("Submitted", ShadowToast.getTextOfLatestToast());
        assertTrue(f.isFinishing());
        assertEquals(before + 1, saved.size());
        String found = "";
        for (Object o : saved.values()) {
            found += o instanceof Feedback ? ((Feedback) o).getContent() + "/" + ((Feedback) o).getContact() + ";" : "";
        }
        assertTrue(found, found.contains("lamp t34 blinks/t34@example.com;"));
    }

    // helpers, also used by the core tests

    /** The app's start, logged out: SplashActivity hands on to LoginActivity. */
    public static LoginActivity start() throws Exception {
        // Clears any user first so SplashActivity hands on to the login form rather than straight
        // to MainActivity.
        logOut();
        Robolectric.buildActivity(SplashActivity.class).setup();
        return next(LoginActivity.class).get();
    }

    /** From the start: registers the phone, logs in and lands on MainActivity. */
    public static ActivityController<MainActivity> loggedIn(String phone) throws Exception {
        LoginActivity a = start();
        register(a, phone, "pw", "pw");
        login(a, phone, "pw");
        return next(MainActivity.class);
    }

    /** The next started activity, checked and built as the system would. */
    public static <T extends Activity> ActivityController<T> next(Class<T> type) {
        // Drains the looper so a start posted by a click is queued, and again afterwards so work
        // posted by the new activity runs.
        idle();
        // Takes the intent off the queue; if nothing was started it is null and the next line
        // throws NullPointerException.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /** Selects the Mine tab and returns the main screen. */
    public static MainActivity mine(MainActivity m) {
        ((ViewGroup) m.findViewById(R.id.bottomNavigationBar)).getChildAt(3).performClick();
        idle();
        return m;
    }

    /**
     * root may be an Activity or a View, and view() picks which findViewById to call.
     */
    public static String text(Object root, int id) {
        return view(root, id).getText().toString();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View register(LoginActivity a, String phone, String pwd, String rePwd) {
        // The register page is looked up among the attached fragments, whatever page the pager
        // shows.
        View page = page(a, RegisterFragment.class);
        set(page, R.id.etPhoneNum, phone);
        set(page, R.id.etPwd, pwd);
        set(page, R.id.etRePwd, rePwd);
        page.findViewById(R.id.btnRegister).performClick();
        // Drains the looper so toasts and page changes caused by the click are visible to the
        // caller.
        idle();
        return page;
    }

    private static void login(LoginActivity a, String phone, String pwd) {
        View page = page(a, LoginFragment.class);
        set(page, R.id.etPhoneNum, phone);
        set(page, R.id.etPwd, pwd);
        page.findViewById(R.id.btnLogin).performClick();
        idle();
    }

    private static View page(LoginActivity a, Class<?> type) {
        // Returns the view of the first attached fragment of the given type; the AssertionError
        // names the type when none is attached.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type + " not shown");
    }

    private static void set(Object root, int id, String text) {
        view(root, id).setText(text);
    }

    private static TextView view(Object root, int id) {
        // Any root that is not an Activity is cast to View.
        return root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
    }

    // The stand-in's current user and saved objects are static and have no public reset
    private static void logOut() throws Exception {
        // Sets the static currentUser field to null by reflection; if the field is renamed, this
        // throws NoSuchFieldException.
        Field field = BmobUser.class.getDeclaredField("currentUser");
        field.setAccessible(true);
        field.set(null, null);
    }

    private static Map<?, ?> saved() throws Exception {
        // Returns the static map itself, so saves made after this call show in it.
        Field field = BmobObject.class.getDeclaredField("saved");
        field.setAccessible(true);
        return (Map<?, ?>) field.get(null);
    }
}
