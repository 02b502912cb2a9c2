package com.torrato.punch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torrato.punch.Login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

import standin.StandIn;

/**
 * The README's start command: the host's part only. It starts the stand-in and the launcher activity,
 * starts each activity that the app asks for, lets the answers land, prints what the screen shows and
 * saves it to target/screen.png. A worker's own input may be given as -Dphone and -Dpassword: they are
 * typed into the sign-in screen and 登录 is tapped.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        StandIn standIn = StandIn.start();
        try {
            ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
            Activity top = settle(home.get());
            String phone = System.getProperty("phone");
            // Fields are typed only when settling ended on the sign-in screen; with a worker
            // already stored, the app goes straight to the printout.
            if (phone != null && top instanceof LoginActivity) {
                ((EditText) top.findViewById(R.id.login_phone)).setText(phone);
                ((EditText) top.findViewById(R.id.login_password)).setText(System.getProperty("password", ""));
                top.findViewById(R.id.login).performClick();
                if (settle(top).isFinishing()) {
                    // The home screen is paused and resumed so that it reloads with the worker
                    // just stored, then settles again.
                    top = settle(home.pause().resume().get());
                }
            }
            View screen = top.getWindow().getDecorView();
            StringBuilder texts = new StringBuilder();
            collect(screen, texts);
            System.out.println("Screen of " + top.getClass().getSimpleName() + ":" + texts);
            // This needs the decor view laid out: a width or height of 0 makes createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The target directory must already exist, or FileOutputStream throws.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            // Stopping in finally frees ports 443 and 80 even when a step fails, so the next start
            // can bind them.
            standIn.stop();
        }
    }

    /** Lets the answers land for two seconds, starting each activity that the app starts; returns the top one. */
    private static Activity settle(Activity top) throws InterruptedException, IOException {
        // A fixed window rather than an idle check: answers arrive on other threads, so the main
        // looper can be idle before they land.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next != null) {
                // Robolectric only records a started intent, so each one is built and set up here;
                // the newest becomes the top activity.
                top = Robolectric.buildActivity(activityClass(next), next).setup().get();
            }
            Thread.sleep(50);
        }
        return top;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Only explicit intents can be followed; an implicit one has no component.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden view is skipped along with everything under it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field shows its hint instead, so the prompts of empty inputs are printed
            // too.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                texts.append(" | ").append(shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
