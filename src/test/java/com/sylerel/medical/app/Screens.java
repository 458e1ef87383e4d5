package com.sylerel.medical.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylerel.medical.app.ui.mainscreen.MainActivity;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app's screens as a person would, waiting for their background work.
 */
public final class Screens {
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Starts the launcher activity and waits until it lists the words.
     */
    public static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.status).getVisibility() == View.GONE);
        return activity;
    }

    /**
     * The titles of the list's rows once every shown row is bound.
     */
    public static List<String> titles(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.list);
        List<String> titles = new ArrayList<>();
        waitFor(() -> {
            titles.clear();
            for (int i = 0; i < list.getChildCount(); i++) {
                CharSequence text = ((TextView) list.getChildAt(i).findViewById(R.id.textTitle)).getText();
                if (text.length() == 0) {
                    return false;
                }
                titles.add(text.toString());
            }
            return list.getChildCount() == list.getAdapter().getItemCount();
        });
        return titles;
    }
}
