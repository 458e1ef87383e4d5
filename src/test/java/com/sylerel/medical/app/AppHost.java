/*
 * Drives the whole app under Robolectric with native graphics, from the launcher screen to an
 * entry screen. It prints what each screen shows and saves PNG screenshots. The launcher is looked
 * up from the manifest rather than named, and each step goes through Screens.waitFor because the
 * app does its work on background threads.
 */
package com.sylerel.medical.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Not a test: the host that starts the app under Robolectric (README, "Start the app"). It opens
 * the manifest's launcher activity, prints the words it lists, taps the first one, prints the
 * entry it opens, and writes a screenshot of each screen to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    /**
     * Draws the window's decor view into a bitmap of the same size and writes it as PNG; the
     * quality argument has no effect on lossless PNG.
     */
    private static void screenshot(Activity activity, String file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class name comes from the package manager's launch intent, so the host follows
        // whichever activity the manifest marks as the launcher.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();
        RecyclerView list = main.findViewById(R.id.list);
        // The list fills only after the background unpack, so this waits for an adapter, a child
        // view for every item and text in the first title.
        Screens.waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount()
                && ((TextView) list.getChildAt(0).findViewById(R.id.textTitle)).getText().length() > 0);
        // The last row is waited for separately, so that every printed title has text.
        Screens.waitFor(() -> ((TextView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.textTitle)).getText().length() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("row: " + ((TextView) list.getChildAt(i).findViewById(R.id.textTitle)).getText());
        }
        screenshot(main, "target/main-screen.png");

        View title = list.getChildAt(0).findViewById(R.id.textTitle);
        // The title gets its click listener when it is bound, so the tap waits for it; the intent
        // the tap starts is then run as the entry screen.
        Screens.waitFor(title::hasOnClickListeners);
        title.performClick();
        Activity detail = Screens.startDetail(shadowOf(main).getNextStartedActivity());
        System.out.println("detail: " + detail.getTitle());
        screenshot(detail, "target/detail-screen.png");
    }
}
