package com.torrato.punch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torrato.punch.Login.LoginActivity;
import com.torrato.punch.tool.Xutils;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.xutils.common.Callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import standin.StandIn;

/** Runs each test against a fresh stand-in, and lets the app's HTTP answers land on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String PHONE = "13800138000";
    protected static final String PASSWORD = "123456";
    protected StandIn standIn;

    @Before
    public void startStandIn() {
        standIn = StandIn.start();
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    /** Runs the main looper, its clock keeping pace, until the condition holds. */
    protected static void waitUntil(int seconds, BooleanSupplier condition) {
        // The 1000L keeps the sum in long arithmetic. For example, 10 seconds sets the deadline
        // 10000 ms ahead.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            // Checked only while the condition is false, so a condition that already holds passes
            // even after the deadline.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Advances the looper's clock 20 ms, so delayed posts such as countdowns and timed
            // closes run during the wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The real sleep gives background HTTP threads time to post their answers before the
            // next round.
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the test as a failure instead of looping on.
                throw new AssertionError(e);
            }
        }
    }

    protected static void waitUntil(BooleanSupplier condition) {
        // Ten seconds by default.
        waitUntil(10, condition);
    }

    protected static void waitForToast(String text) {
        waitUntil(() -> ShadowToast.showedToast(text));
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Signs in through the sign-in screen, as WatingFragment sends a worker there. */
    protected static void signIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_phone, phone);
        type(login, R.id.login_password, password);
        login.findViewById(R.id.login).performClick();
        // Waits for the sign-in screen to finish itself. A refused sign-in never finishes and ends
        // in "timed out".
        waitUntil(login::isFinishing);
    }

    protected static ActivityController<MainActivity> home() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    protected static View page(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                // The first fragment of the type wins. Its view is null if it has not been created
                // yet.
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The activity that the given one started last, checked to be of the given type. */
    protected static Intent started(Activity from, Class<? extends Activity> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts, as the system would, the activity of the given type that the given one started last. */
    protected static <T extends Activity> T open(Activity from, Class<T> type) {
        // The new activity gets the very intent that was started, extras included.
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** Posts as the app does, and waits for the answer. */
    protected static JSONObject post(String url, HashMap<String, Object> map) {
        // Holds the answer written by the callback. Staying empty means no answer yet.
        StringBuilder answer = new StringBuilder();
        Xutils.post(url, map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                answer.append(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // An error answers "{}", so the wait still ends and every field of the result
                // reads as missing.
                answer.append("{}");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
        // Either callback ends this wait. A cancel leaves the builder empty, which ends in "timed
        // out".
        waitUntil(() -> answer.length() > 0);
        try {
            return new JSONObject(answer.toString());
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The worker takes an order, as the grab dialog of another session of the app would. */
    protected static void grab(int worker, int order) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("orderid", order);
        // optBoolean gives false when IsSuccess is absent, so an error answer also fails here.
        assertTrue(post("https://api.example/api/Order/Grab/" + worker, map).optBoolean("IsSuccess"));
    }

    /** A small, wide PNG file of one colour, as the system's picker would hand it over. */
    protected static File image(String name, int color) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // 60 by 40 pixels, wider than tall, so a square crop visibly changes the picture.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the file's bytes can be compared with what is stored later.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** What the picker answers after the worker picks the file. */
    protected static Intent picked(File file) {
        return new Intent().setData(Uri.fromFile(file));
    }

    /** The bytes that the address answers, as a picture view loads them. */
    protected static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
