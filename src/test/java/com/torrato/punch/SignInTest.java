package com.torrato.punch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.torrato.punch.Login.LoginActivity;
import com.torrato.punch.home.fragment.RealtimeFragment;
import com.torrato.punch.home.fragment.WatingFragment;
import com.torrato.punch.tool.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class SignInTest extends AppTestBase {
    @Test
    public void homeSendsToSignInThenLoadsItsPages() {
        ActivityController<MainActivity> home = home();
        started(home.get(), LoginActivity.class);
        waitForToast("请检查网络后重试");

        signIn(PHONE, PASSWORD);
        // The same home activity is paused and resumed rather than rebuilt, so this checks that it
        // picks up the stored sign-in on resume.
        home.pause().resume();
        View realtime = page(home.get(), RealtimeFragment.class);
        // The count arrives asynchronously, so the test polls for the exact text before reading
        // the other views.
        waitUntil(() -> text(realtime, R.id.total_orderNum).equals("2单"));
        assertEquals("张师傅", text(realtime, R.id.userName));
        View wating = page(home.get(), WatingFragment.class);
        assertEquals(View.VISIBLE, wating.findViewById(R.id.nodata).getVisibility());
        // The home activity started nothing further, so it stays on top after sign-in.
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }

    @Test
    public void signInStoresTheWorker() {
        signIn(PHONE, PASSWORD);
        android.content.Context app = RuntimeEnvironment.getApplication();
        assertEquals("1", SharedPreferencesUtils.getId(app));
        assertEquals("张师傅", SharedPreferencesUtils.getname(app));
        assertEquals(1, SharedPreferencesUtils.getSex(app));
        assertEquals(PHONE, SharedPreferencesUtils.getPhone(app));
        assertEquals("杭州市", SharedPreferencesUtils.getcity(app));
        assertEquals("30.2741", SharedPreferencesUtils.getLat(app));
        assertEquals("120.1551", SharedPreferencesUtils.getLng(app));
    }

    @Test
    public void signInRefusesEachBadField() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login).performClick();
        waitForToast("请输入手机号码");
        // Eleven digits but starting with 2, so only the format check can refuse it.
        type(login, R.id.login_phone, "23800138000");
        login.findViewById(R.id.login).performClick();
        waitForToast("请输入正确手机号码");
        type(login, R.id.login_phone, PHONE);
        login.findViewById(R.id.login).performClick();
        waitForToast("请输入密码");
        type(login, R.id.login_password, "000000");
        login.findViewById(R.id.login).performClick();
        waitForToast("手机号或密码错误");
        assertFalse(login.isFinishing());
        // After a refused login no worker id is stored.
        assertNull(SharedPreferencesUtils.getId(login));
    }
}
