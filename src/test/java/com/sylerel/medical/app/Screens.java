/*
 * Helpers that drive the app's activities from tests and wait for their background work. Every
 * wait goes through waitFor, which advances Robolectric's paused main looper and yields real time
 * so that background threads can post their results. freshInstall must run before an activity is
 * built, because it re-points the shared DatabaseHelper singleton at the test's own files folder.
 * The start methods then build an activity and wait for a view state that marks loading as done:
 * the status view going away for the main screen, or a page loaded into the WebView for the detail
 * screen.
 */
package com.sylerel.medical.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylerel.medical.app.data.db.DatabaseHelper;
import com.sylerel.medical.app.ui.detailscreen.DetailActivity;
import com.sylerel.medical.app.ui.mainscreen.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app's screens as a person would, waiting for their background work.
 */
public final class Screens {
    /**
     * Polls the condition for up to ten seconds of wall-clock time and throws
     * AssertionError("timed out") after that; a condition that is already true returns at once
     * without idling. An interrupt is also turned into an AssertionError.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs the tasks posted to the main looper and any delayed posts due within the next
            // 50 ms of virtual time, so results posted from background threads reach the views.
            // The 5 ms real sleep gives those threads time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Points the process-wide DatabaseHelper at this test's own (empty) files folder, as a fresh
     * install has it.
     */
    public static DatabaseHelper freshInstall() throws ReflectiveOperationException {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        // Closes the databases before redirecting, so that nothing stays open on files in the old
        // folder and the next open happens in the new one.
        helper.closeDatabases();
        // dataDir is private, so it is set through reflection; if that field is renamed, this
        // throws NoSuchFieldException, which is a ReflectiveOperationException.
        Field dataDir = DatabaseHelper.class.getDeclaredField("dataDir");
        dataDir.setAccessible(true);
        dataDir.set(helper, context.getExternalFilesDir(null));
        return helper;
    }

    /**
     * Starts the launcher activity on a fresh install and waits until it lists the words.
     */
    public static MainActivity startMain() throws ReflectiveOperationException {
        freshInstall();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The status view becomes GONE once the list has loaded.
        waitFor(() -> activity.findViewById(R.id.status).getVisibility() == View.GONE);
        return activity;
    }

    /**
     * Waits until the list shows just these titles, every shown row bound.
     */
    public static void assertTitles(MainActivity activity, String... expected) {
        RecyclerView list = activity.findViewById(R.id.list);
        List<String> titles = new ArrayList<>();
        try {
            waitFor(() -> {
                // The list is cleared and refilled on every poll, so after a timeout it holds the
                // rows seen last, and only attached rows are counted.
                titles.clear();
                for (int i = 0; i < list.getChildCount(); i++) {
                    titles.add(((TextView) list.getChildAt(i).findViewById(R.id.textTitle)).getText().toString());
                }
                return titles.equals(Arrays.asList(expected));
            });
        } catch (AssertionError e) {
            // Replaces the bare "timed out" message with the expected titles and the titles
            // actually shown.
            throw new AssertionError("expected " + Arrays.asList(expected) + " but the list shows " + titles);
        }
    }

    /**
     * Starts the detail screen for an intent that another screen started and waits until it shows
     * the entry.
     */
    public static DetailActivity startDetail(Intent intent) {
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // The page has loaded once the WebView has recorded a loadDataWithBaseURL call.
        waitFor(() -> shownPage(activity) != null);
        return activity;
    }

    /**
     * Returns the last loadDataWithBaseURL call recorded by Robolectric's shadow of the definition
     * WebView, or null before any call.
     */
    public static ShadowWebView.LoadDataWithBaseURL shownPage(DetailActivity activity) {
        return shadowOf((android.webkit.WebView) activity.findViewById(R.id.definition)).getLastLoadDataWithBaseURL();
    }
}
