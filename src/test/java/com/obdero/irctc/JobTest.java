package com.obdero.irctc;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.concurrent.Callable;

import railserver.RailwayServer;

/**
 * Drives the app's screens as a user does, under Robolectric, against the stand-in railway
 * server (stubs/server), which every test class starts.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS serves the https hosts
@Config(shadows = JobTest.SystemUp.class)
public abstract class JobTest {

    /**
     * The system's part of Up, which Robolectric leaves out: it brings the parent screen back
     * to the top of the task and closes this one.
     */
    @Implements(Activity.class)
    public static class SystemUp extends ShadowActivity {
        @RealObject Activity screen;

        @Implementation
        protected boolean navigateUpTo(Intent parent) {
            screen.startActivity(parent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            screen.finish();
            return true;
        }
    }

    @BeforeClass
    public static void startServer() {
        // The server's clock: today at 07:00, so the boards and live positions do not hang on
        // the hour the tests run at.
        System.setProperty("railserver.now", LocalDate.now() + "T07:00");
        RailwayServer.start();
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences("com.obdero.irctc", Context.MODE_PRIVATE);
    }

    static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(app(), screen));
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Starts the screen that was asked for last, as the system would, and checks its class. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Class<T> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", not " + expected.getName());
        }
        return start(expected, intent);
    }

    /** Runs the main looper, and waits for background work, until the condition holds. */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** The view in the tree showing exactly this text. */
    static View byText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = byText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void click(Activity screen, String text) {
        View view = byText(screen.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, view);
        view.performClick();
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Row i of the list, made by its adapter as the list would make it. */
    static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The dialog with this title, once it shows. */
    static AlertDialog dialogTitled(String title) throws Exception {
        await(() -> dialog() != null && dialog().isShowing() && title.equals(String.valueOf(shadowOf(dialog()).getTitle())));
        return dialog();
    }

    /** The list once its adapter holds rows, or once a dialog shows instead. */
    static ListView loaded(Activity screen, int id) throws Exception {
        ListView list = (ListView) screen.findViewById(id);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
                || dialog() != null && dialog().isShowing());
        return list;
    }
}
